/*
 * Checks the behavior tree's SequenceRepeat, MonitorSelector, Timer, RandomTimer and Repeat nodes
 * with scripted Leaf children. Each test ticks a node with a fixed dt and asserts the return
 * codes. It also checks the tick counts from ticksUntilDone and how often children were ticked or
 * cancelled. Together the tests cover timeouts, restarts after a node finishes and resets on
 * cancel.
 */
package net.misalix.behavior.tree.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import net.misalix.behavior.tree.core.composites.MonitorSelector;
import net.misalix.behavior.tree.core.composites.SequenceRepeat;
import net.misalix.behavior.tree.core.decorators.RandomTimer;
import net.misalix.behavior.tree.core.decorators.Repeat;
import net.misalix.behavior.tree.core.decorators.Timer;

import org.junit.Test;

public class BehaviorTreeTest {

    /** A leaf that answers the scripted codes in turn (the last one forever) and counts ticks and cancels. */
    static class Leaf implements BehaviorComponent, Cancelable {
        ReturnCode[] codes;
        int ticks, cancels;

        Leaf(ReturnCode... codes) {
            this.codes = codes;
        }

        @Override
        public ReturnCode behave(float dt) {
            // Math.min clamps the index, so once the script runs out the last code repeats; ticks
            // counts every call.
            return codes[Math.min(ticks++, codes.length - 1)];
        }

        @Override
        public void cancel() {
            cancels++;
        }
    }

    /**
     * Counts the finishing tick too, so a node that is done on its first call gives 1.
     */
    static int ticksUntilDone(BehaviorComponent bc, float dt) {
        int n = 1;
        while (bc.behave(dt) == ReturnCode.Running)
            n++;
        return n;
    }

    @Test
    public void timedMoveCycleOfTheRobotAi() {
        // SequenceRepeat(setup, Timer(move, 2)) as RobotAI/AI build it: one tick of setup, the move
        // for 2 s, one tick to finish; then the next cycle takes as long again.
        Leaf setup = new Leaf(ReturnCode.Success);
        Leaf move = new Leaf(ReturnCode.Running);
        SequenceRepeat cycle = new SequenceRepeat(setup, new Timer(move, 2f));
        // At 0.5 s a tick this is 1 tick for setup, 4 for the move to fill 2 s and 1 more to
        // finish, 6 in all; the timer cancels the still-running move once.
        assertEquals(6, ticksUntilDone(cycle, 0.5f));
        assertEquals(4, move.ticks);
        assertEquals(1, move.cancels);
        // The second cycle takes 6 ticks again and runs setup a second time.
        assertEquals(6, ticksUntilDone(cycle, 0.5f));
        assertEquals(2, setup.ticks);
    }

    @Test
    public void monitorSelectorFailsOnlyWhenEveryChildFails() {
        Leaf first = new Leaf(ReturnCode.Failure, ReturnCode.Failure, ReturnCode.Success);
        Leaf second = new Leaf(ReturnCode.Failure, ReturnCode.Running);
        MonitorSelector selector = new MonitorSelector(first, second);
        // Tick 1: both children fail, so Failure. Tick 2: the first fails and the second runs, so
        // Running. Tick 3: the first succeeds, so Success. With no children the result is Failure.
        assertEquals(ReturnCode.Failure, selector.behave(0.1f));
        assertEquals(ReturnCode.Running, selector.behave(0.1f));
        assertEquals(ReturnCode.Success, selector.behave(0.1f));
        assertEquals(ReturnCode.Failure, new MonitorSelector().behave(0.1f));
    }

    @Test
    public void timerCancelledMidwayStartsAfresh() {
        Leaf move = new Leaf(ReturnCode.Running);
        Timer timer = new Timer(move, 1f);
        timer.behave(0.75f);
        // Cancelled at 0.75 s of 1 s; the cancel reaches the child.
        timer.cancel();
        assertEquals(1, move.cancels);
        // Kept time would total 1.5 s by now; because the timer restarted, 0.75 s still runs and 1
        // s ends with Success.
        assertEquals(ReturnCode.Running, timer.behave(0.75f));
        assertEquals(ReturnCode.Success, timer.behave(0.25f));
    }

    @Test
    public void timerEndsWithAChildThatEndsFirstAndResets() {
        Leaf child = new Leaf(ReturnCode.Running, ReturnCode.Failure, ReturnCode.Running);
        Timer timer = new Timer(child, 1f);
        assertEquals(ReturnCode.Running, timer.behave(0.5f));
        // The child fails at 0.75 s, before time is up; the timer returns that Failure without
        // cancelling the child.
        assertEquals(ReturnCode.Failure, timer.behave(0.25f));
        assertEquals(0, child.cancels);
        // After that end the time starts over: 0.75 s runs and 1 s succeeds.
        assertEquals(ReturnCode.Running, timer.behave(0.75f));
        assertEquals(ReturnCode.Success, timer.behave(0.25f));
    }

    @Test
    public void randomTimerLastsWithinItsBoundsEachRun() {
        for (int i = 0; i < 20; i++) {
            RandomTimer timer = new RandomTimer(new Leaf(ReturnCode.Running), 1f, 2f);
            // Bounds of 1 to 2 s at 0.25 s a tick give 4 to 8 ticks.
            int n = ticksUntilDone(timer, 0.25f);
            assertTrue("ticks " + n, n >= 4 && n <= 8);
            // One tick into the next run, then a cancel; the run after that must still stay within
            // the bounds.
            timer.behave(0.25f);
            timer.cancel();
            n = ticksUntilDone(timer, 0.25f);
            assertTrue("ticks after cancel " + n, n >= 4 && n <= 8);
        }
    }

    @Test
    public void repeatCountsSuccessesAndStartsAgain() {
        Leaf child = new Leaf(ReturnCode.Success);
        Repeat repeat = new Repeat(child, 3);
        // Three successes take 3 ticks: Running, Running, then Success. The count resets, so the
        // next round also takes 3.
        assertEquals(3, ticksUntilDone(repeat, 0.1f));
        assertEquals(3, ticksUntilDone(repeat, 0.1f));
    }

    @Test
    public void repeatFailsOnAFailureAndForgetsTheCount() {
        Leaf child = new Leaf(ReturnCode.Success, ReturnCode.Failure, ReturnCode.Success);
        Repeat repeat = new Repeat(child, 2);
        // A success counts 1 (Running); the failure ends with Failure and clears the count. The
        // next success counts 1 again (Running), and the one after reaches 2 (Success).
        assertEquals(ReturnCode.Running, repeat.behave(0.1f));
        assertEquals(ReturnCode.Failure, repeat.behave(0.1f));
        assertEquals(ReturnCode.Running, repeat.behave(0.1f));
        assertEquals(ReturnCode.Success, repeat.behave(0.1f));
    }

    @Test
    public void cancelResetsRepeatAndItsChild() {
        Leaf child = new Leaf(ReturnCode.Success);
        Repeat repeat = new Repeat(child, 2);
        repeat.behave(0.1f);
        repeat.cancel();
        assertEquals(1, child.cancels);
        // Without the reset, one more success would reach 2 and give Success; Running shows the
        // count started over.
        assertEquals(ReturnCode.Running, repeat.behave(0.1f));
    }

    @Test
    public void repeatForeverRestartsTheTimedMove() {
        // RobotAI.wrapRush2: Repeat(Timer(move), -1) never ends; the timer runs again and again.
        Leaf move = new Leaf(ReturnCode.Running);
        // A count of -1 never ends. 40 ticks of 0.25 s make 10 s, so the 1 s timer runs out 10
        // times and cancels the move each time.
        Repeat repeat = new Repeat(new Timer(move, 1f), -1);
        for (int i = 0; i < 40; i++)
            assertEquals(ReturnCode.Running, repeat.behave(0.25f));
        assertEquals(10, move.cancels);
    }
}
