/*
 * Builds a level screen with one player against one robot. setup stores the level, then init adds
 * the background, builds the playground from the level's CSV, and adds the scene UI and buff row.
 * It then links the combo effect, the endless-level boss HP text and any tutorial. The order
 * matters: addSceneUI reads pg.timer, init_buf_list uses sui, and try_set_endless_hp needs both.
 */
package com.misalix.stickboy.newworld.robot;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.misalix.common.BaseGame;
import com.misalix.common.actor.TexStringActor;
import com.misalix.components.ComponentActor;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.newworld.CommonScreen;
import com.misalix.stickboy.newworld.Const;
import com.misalix.stickboy.newworld.EnemyOrderItem;
import com.misalix.stickboy.newworld.Levels;
import com.misalix.stickboy.newworld.ui.BufLayer;
import com.misalix.stickboy.newworld.ui.Bundle;
import com.misalix.stickboy.newworld.ui.SceneUI;

import java.util.List;

public class ScreenRobot extends CommonScreen {
  PlaygroundRobot pg;
  SceneUI sui;
  int glv;

  public ScreenRobot(BaseGame game) {
    super(game);
  }

  @Override public ScreenRobot setup(int glv) {
    // Stored first because init and its helpers read the field.
    this.glv = glv;
    super.setup(glv);
    init();
    setupTextEffect(230, 300, 230, 360);
    pg.comboCounter.setComboEffect(textEffect);
    try_set_endless_hp();
    tryAddTutorial(glv);
    return this;
  }

  public PlaygroundRobot getPg() {
    return pg;
  }

  private void init() {
    OrthographicCamera camera = getOrthoCamera();
    // Added before pg, so scene2d draws it behind the playground.
    stage.addActor(new Background(camera));
    init_layer(camera);
    addSceneUI();

    init_buf_list();
  }

  void init_buf_list(){
    BufLayer layer = super.init_buf_list(sui, Const.getCoolingTime(glv));
    if(layer != null){
      layer.setRowCenter(400, Const.BUF_DX, Const.BUF_Y);
    }
  }

  public SceneUI getUi() {
    return sui;
  }

  void addSceneUI(){
    // Duration truncated to whole seconds, e.g. 90.7 becomes 90, and passed as both S and s0.
    int S = (int)pg.timer.getDuration();
    Bundle bundle = PlatformDC.get().getBundle();
    bundle.put("S", S);
    bundle.put("s0", S);
    bundle.put("flag", "timerIcon");
    bundle.putObject("timerObj", pg.timer);
    sui = new SceneUI(glv);
    getUi_stage().addActor(sui.setup(bundle));
  }

  void init_layer(OrthographicCamera camera){
    pg = new PlaygroundRobot(camera);
    pg.starEvaluateData = getStarEvaluateData();
    pg.setup(glv);

    int llv = Levels.offset(glv);
    // An offset of 3 loads cs/lvR3.csv; row 0 describes the player and row 1 the robot, so the
    // file needs at least two rows.
    String path = "cs/lvR" + llv + ".csv";
    List<EnemyOrderItem> list = Helper.loadCSV(EnemyOrderItem.class, path);

    EnemyOrderItem eo = list.get(0);
    PlayerBehavior player = new PlayerBehavior(eo.toDataSource());
    player.setup(glv, camera);
    ComponentActor actor = player.getActor();
    float x = eo.getBornX();
    actor.setPosition(x, PlaygroundRobot.FLOOR);
    pg.setPlayer(player);

    pg.setRobot(makeRobot(list.get(1)));

    stage.addActor(pg);
  }

  RobotBehavior makeRobot(EnemyOrderItem enemyOrderItem){
    // The robot is placed at its CSV born x on the same floor as the player.
    RobotBehavior robotBehavior = new RobotBehavior(enemyOrderItem.toDataSource()).setup(glv);
    ComponentActor actor = robotBehavior.getActor();
    float x = enemyOrderItem.getBornX();
    actor.setPosition(x, PlaygroundRobot.FLOOR);
    return robotBehavior;
  }

  void try_set_endless_hp(){
    if (Levels.isEndlessLv(glv)) {
      TexStringActor stringActor =
          sui.getObject("rh", TexStringActor.class);
      // The boss HP string appears only when the UI has an "rh" label.
      if (stringActor != null) {
        stringActor.setString(pg.robot.boss_hp_str);
      }
    }
  }
}
