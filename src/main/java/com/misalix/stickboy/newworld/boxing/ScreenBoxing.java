/*
 * Runs a screen whose play area is a PlaygroundBoxing group that owns the physics world and the
 * player. The constructor only builds the cameras and the background stage; setup(glv) then
 * creates the group, the UI, the buff row and the combo text effect, and onEnter frames the view.
 * This order matters because onEnter needs the group's box size. Two cameras share one target:
 * boxCamera works in physics units, and the stage's orthographic camera works in pixels. Each
 * frame, render eases boxCamera toward destX, destY and destZoom and copies the result to the
 * pixel camera through phy2pix. dispose frees the debug renderer and the world.
 */
package com.misalix.stickboy.newworld.boxing;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.misalix.common.BaseGame;
import com.misalix.common.InputUtils;
import com.misalix.common.Utils;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.TexStringActor;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.newworld.CommonScreen;
import com.misalix.stickboy.newworld.Const;
import com.misalix.stickboy.newworld.Health;
import com.misalix.stickboy.newworld.StickScreen;
import com.misalix.stickboy.newworld.ui.BufLayer;
import com.misalix.stickboy.newworld.ui.Bundle;
import com.misalix.stickboy.newworld.ui.SceneUI;

public class ScreenBoxing extends CommonScreen {

    /**
     * Pixels per physics unit; pix2phy is its inverse, 0.25, so a 20-unit box spans 80 pixels.
     */
    final float phy2pix = 4f;
    final float pix2phy = 1 / phy2pix; // 计算物理到像素的单位.一个物理单位对应多少个像素
    Box2DDebugRenderer renderer = new Box2DDebugRenderer();
    /**
     * Works in physics units with a 200x120 view, so at zoom 1 it shows 800x480 pixels through
     * phy2pix.
     */
    OrthographicCamera boxCamera;

    PlaygroundBoxing group;
    World world;
    Stage background_stage;
    SceneUI ui; //全场景唯一的UI对象
    private static final float boardD = -10;
    private static final float boardL = -10;
    private static final float boardR = 10;
    private static final float boardU = 10;

    private static final float zoom_min = 0.3f;
    private static final float zoom_max = 1.0f;


    public ScreenBoxing(BaseGame game) {
        super(game);
        init();
    }

    /**
     * Runs from the constructor, before setup, so group is still null here and nothing in it may
     * read the box.
     */
    void init() {
        boxCamera = new OrthographicCamera();
//		匹配屏幕的宽高比
        boxCamera.setToOrtho(false, 200f, 120f);
        clearColor.set(0.5f, 0.5f, 0.5f, 1);

        // Fixed 800x480 size, the same 5:3 ratio as the 200x120 box camera.
        background_stage = new Stage(new StretchViewport(800, 480),
                this.game.getSpriteBatch());
    }

    @Override
    protected void initBufs(String buf_list) {
        // Ignores the given list and always hands "AEF" to the base class.
        super.initBufs("AEF");
    }

    /**
     * Snaps both cameras to the full-view target with no easing, so the screen opens already
     * framed.
     */
    void initCamera() {
        // Must come first, because it writes the dest fields that are copied below.
        fullCamera();
        OrthographicCamera orthoCam = getOrthoCamera();
        orthoCam.position.x = destX;
        orthoCam.position.y = destY;
        orthoCam.zoom = destZoom;
        boxCamera.position.x = destX;
        boxCamera.position.y = destY;
        boxCamera.zoom = destZoom;
    }

    @Override
    public void onEnter() {
        super.onEnter();
        // Needs group from setup(), because fullCamera reads the box size.
        initCamera();
        group.onEnter();
        // Keeps the Android menu key for the game instead of passing it to the system.
        Gdx.input.setCatchMenuKey(true);
    }

    //相机移向全景
    void fullCamera() {
        float boxW = group.getBoxWidth() * phy2pix;
        float boxH = group.getBoxHeight() * phy2pix;
        // Converting to pixels and back leaves half the box size in physics units, e.g. a 100-wide
        // box gives destX 50; Y is shifted down 8 units, and zoom 1.5 is above the zoom_max that
        // smoothCamera allows.
        destX = (boxW / 2) * pix2phy;
        destY = (boxH / 2) * pix2phy - 8;
        destZoom = 1.5f;
        System.out.printf("full camera pos=(%f, %f), zoom=%f\n", destX, destY, destZoom);
    }


    /**
     * These are the camera target in physics units plus the shared zoom. fullCamera and
     * smoothCamera write them, and updateSmoothCamera reads them every frame.
     */
    float destX, destY, destZoom;

    // 计算相机的缩放与平移
    void smoothCamera(float zoom, float x, float y) {
        // Zoom stays in 0.3..1.0; W and H are the visible size in physics units at that zoom.
        zoom = MathUtils.clamp(zoom, zoom_min, zoom_max);
        destZoom = zoom;
        float W = boxCamera.viewportWidth * zoom;
        float H = boxCamera.viewportHeight * zoom;
        // Unlike fullCamera, the box size is used directly in physics units here.
        float boxW = group.getBoxWidth();
        float boxH = group.getBoxHeight();

        float padR = 15 * zoom; // 相机视口(向内)缩进量
        float padL = 15 * zoom; // 相机视口(向内)缩进量
        float padU = 15 * zoom; // 相机视口(向内)缩进量
        // The bottom pad is larger (20 against 15), so the view can show more space under the box
        // than around its other sides.
        float padD = 20 * zoom; // 相机视口(向内)缩进量

        float L, R, U, D;
        // If the box plus padding fits, center it; otherwise clamp so the view can show at most
        // padL/padR beyond the walls. E.g. zoom 0.5, W 100, pad 7.5, box 150 lets x run from 42.5
        // to 107.5.
        if (W >= boxW + padL + padR) {
            x = boxW / 2;
        } else {
            // x >= W/2 - padL keeps the left view edge (x - W/2) at most padL left of 0.
            L = W / 2 - padL;
            // x <= boxW + padR - W/2 keeps the right view edge at most padR beyond boxW.
            R = boxW + padR - W / 2;
            x = MathUtils.clamp(x, L, R);
        }
        if (H >= boxH + padU + padD) {
            // When it fits vertically the view sits padU below center rather than exactly
            // centered.
            y = boxH / 2 - padU;
        } else {
            // The same bounds apply vertically, with padD below 0 and padU above boxH.
            D = H / 2 - padD;
            U = boxH + padU - H / 2;
            y = MathUtils.clamp(y, D, U);
        }

        destX = x;
        destY = y;
    }

    /**
     * For example, with zoom 1.0, destZoom 0.5 and dt 1/60, k is about 0.133, so the new zoom is
     * about 0.933.
     */
    void updateSmoothCamera(float dt) {
        // Easing moves the fraction 8*dt toward the target each frame, about 0.13 at 60 fps; k
        // stays below 1 only while dt is under 0.125.
        float k = 8 * dt;
        OrthographicCamera orthoCam = getOrthoCamera();
        Vector3 orthoPos = orthoCam.position;
        orthoCam.zoom = (1 - k) * orthoCam.zoom + destZoom * k;
        // Zoom is copied rather than eased a second time, so the two cameras never drift apart.
        boxCamera.zoom = orthoCam.zoom;
        boxCamera.position.x = (1 - k) * boxCamera.position.x + destX * k;
        boxCamera.position.y = (1 - k) * boxCamera.position.y + destY * k;
        // The sprite camera follows the box camera scaled to pixels, so both show the same area.
        orthoPos.x = boxCamera.position.x * this.phy2pix;
        orthoPos.y = boxCamera.position.y * this.phy2pix;
    }

    void initBg() {
        TextureAtlas ta = Utils.load_get("stick.atlas");
        ScalableAnchorActor bg = new ScalableAnchorActor(ta.findRegion("bg0"));
        bg.setAnchor(0, 0);
        background_stage.addActor(bg);
    }

    void initUI() {
        // glv is the level number stored by super.setup, and group.player must already exist.
        ui = new SceneUI(glv);
        Bundle bundle = PlatformDC.get().getBundle();
        Health health = group.player.health;
        // The max health fills both S and s0 before the UI is built from the bundle.
        int S = health.getMax();
        bundle.put("S", S);
        bundle.put("flag", "hpIcon");
        bundle.put("s0", S);
        // ui.setup builds the actor tree from the bundle filled above.
        getUi_stage().addActor(ui.setup(bundle));
    }



    void trySetHeadValue() {
        // A given UI layout may have no headValue object, so a null is skipped.
        TexStringActor head = ui.getObject("headValue", TexStringActor.class);
        if (head != null) {
            head.setString(group.es.info);
        }
    }

    @Override
    public StickScreen setup(int glv) {
        // Order matters: group needs screen and star data before setup(glv), world is read only
        // after group.setup, and the UI reads the player from group.
        super.setup(glv);
        this.group = new PlaygroundBoxing();
        this.group.screen = this;
        group.starEvaluateData = getStarEvaluateData();
        stage.addActor(group);
        group.setup(glv);
        this.world = group.world;
        initUI();
        // ui only exists after initUI, so addHandle and init_buf_list have to follow it.
        group.addHandle(ui);
//		添加buff到ui
        init_buf_list();

//		添加演出效果显示combo数字
        group.comboCounter.setComboEffect(textEffect);
        setupTextEffect(175, 400, 200, 360);
        trySetHeadValue();
        tryAddTutorial(glv);
        return this;
    }

    void init_buf_list() {
        // The base class may return null, and then no row layout is applied.
        BufLayer layer = super.init_buf_list(ui, Const.getCoolingTime(glv));
        if (layer != null) {
            float dx = 80f;
            float x0 = 60;
            // Passes x0 60 and step dx 80 for the buff row.
            layer.setRow2(x0, dx, 40);
        }
    }

    @Override
    public void render(float delta) {
        Stage ui_stage = getUi_stage();
        // Called without delta, so the game stage uses its own frame time while the UI uses delta.
        stage.act();
        ui_stage.act(delta);

        Gdx.gl.glClearColor(clearColor.r, clearColor.g, clearColor.b, clearColor.a);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        // Drawn first so the game stage and UI cover it.
        background_stage.draw();

        // Cameras are eased before stage.draw so this frame uses the new position.
        updateSmoothCamera(delta);
        // update() rebuilds the box camera's matrices after the position and zoom change above.
        boxCamera.update();

        stage.draw();

        ui_stage.draw();

        if (InputUtils.isBackKeyOK()) {
            handleBack();
        }
    }

    @Override
    public void dispose() {
        // The base class is disposed first, then the debug renderer this screen created.
        super.dispose();
        renderer.dispose();
        // Nulled so a second dispose does not free the world again.
        if (world != null) {
            world.dispose();
            world = null;
        }

    }

    public float getPhy2pix() {
        return phy2pix;
    }

    public float getPix2phy() {
        return pix2phy;
    }
}
