/*
 * Releases units one at a time through a series of speed stages. update integrates the current
 * MathFunc's value into a bucket and moves to the next function once its duration has elapsed.
 * take releases a unit when the bucket holds at least one and the minimal interval has passed. A
 * bucket size of zero or less means no limit and is stored as -1; counter tracks how many units
 * have been released.
 */
package com.misalix.trigger;

import java.util.ArrayList;
import java.util.List;

/**
 * Starter2 的作用就是定义某种用于迭代定义的数列算法，以累加的方式逐个往外提供0、1计数器
 * 类似于粒子发射器
 */
public class Starter2 {

    private float acc_bucket; //累计水桶
    private float time; //当前时刻，即时slope的X轴坐标
    private int remain;//剩余可流出的数量
    private float mini_elapsed;
    private float minimal_interval; //流出时的最小间隔

    private int counter; //计数器
    List<MathFunc> funcs = new ArrayList<MathFunc>();//内部自动加速度方法
    private int index; //分阶段器

    public Starter2(int initialBucketSize) {
        remain = initialBucketSize <= 0 ? -1 : initialBucketSize;
        counter = 0;
        index = 0;
        acc_bucket  = 0; //累计水桶
        time = 0; //当前时刻，即时slope的X轴坐标
        mini_elapsed = 0;
        minimal_interval = 0 ;
    }

    public Starter2() {
        this(-1);
    }

    /**
     * Clears the stages and the limit as well as the counters, so the stages and the bucket size
     * must be set again.
     */
    public Starter2 reset() {
        remain = -1;
        counter = 0;
        index = 0;
        time = 0;
        acc_bucket = 0;
        minimal_interval = 0;
        mini_elapsed = 0;
        funcs.clear();
        return this;
    }

    public Starter2 addMathFunc(MathFunc...mf) {
        for(MathFunc m : mf) funcs.add(m);
        return this;
    }

    public Starter2 setBucket(int size) {
        remain = size<=0 ? -1 : size;
        return this;
    }

    public Starter2 setMinimalInterval(float interval) {
        minimal_interval = interval;
        return this;
    }

    public int getInitialSize() {
        // With a limit, the starting size is what is left plus what has been taken; without one,
        // it is -1.
        return remain!=-1 ? remain + counter :-1;
    }

    public int getRemain() {
        return remain;
    }

    public int getCounter(){

        return counter;
    }

    public void update(float dt) {
        // Only a spent limited count stops updates, since -1 means unlimited. After the last stage
        // nothing accumulates any more.
        if(remain==0) return;
        if(index < funcs.size()) {
            MathFunc fn = funcs.get(index);
            time += dt;
            mini_elapsed += dt;
            acc_bucket += fn.value(time) * dt;
            float T = fn.duration();
            // A stage with a duration of zero or less never ends. Otherwise its clock restarts at
            // zero for the next stage: ConstSpeed(2, 1.5) adds 2 per second until 1.5 seconds have
            // passed.
            if(T>0 && time>=T) { //进入下一阶段
                time = 0f;
                index++;
            }
        }
    }

    public boolean take() {
        boolean r = false;
        if (remain !=0 && acc_bucket >= 1f ) { //remain==-1 为无限制模式
            if(mini_elapsed >= minimal_interval) {
                counter++;
                if(remain>0) remain--;
                // The bucket is emptied rather than decremented, so any surplus above one is
                // discarded, unlike in Starter, which keeps it.
                acc_bucket = 0f;
                r = true;
                mini_elapsed = 0;
            }
        }
        return r;
    }

    public interface MathFunc{

        float value(float time);

        /**
         * @return 该计算阶段的时长
         */
        float duration();
    }

    public static class ConstSpeed implements MathFunc{

        float duration_ ;
        float speed;

        public ConstSpeed(float speed,float duration){

            this.speed = speed;
            duration_ = duration;
        }

        @Override
        public float value(float time) {
            return speed;
        }

        @Override
        public float duration() {
            return duration_;
        }
    }

    public static class PowerSpeed implements MathFunc{
        float duration_ ;
        float amplitude;
        float base;
        float rate;
        float timeOffset;
        float offset;

        //amplitude*(base^(rate*(timeOffset+x)))+offset
        public PowerSpeed(float duration, float amplitude, float base, float rate, float timeOffset, float offset) {
            duration_ = duration;
            this.amplitude = amplitude;
            this.base = base;
            this.rate = rate;
            this.timeOffset = timeOffset;
            this.offset = offset;
        }

        @Override
        public float value(float time) {
            return amplitude * (float) Math.pow(base, rate * (timeOffset + time)) + offset;
        }

        @Override
        public float duration() {
            return duration_;
        }
    }

    public static class TimeLine implements MathFunc{

        float duration_ ;

        int[] timelines ;

        public TimeLine(int...times){
            timelines = times;
        }

        @Override
        public float value(float time) {
            return 0;
        }

        @Override
        public float duration() {
            return duration_;
        }
    }
}
