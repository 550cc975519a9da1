/*
 * Draws a scrolling parallax backdrop from the bgRobot atlas as a scene2d Group of Layer actors,
 * painted in the order they are added. Each Layer offsets its RegionObjects by the camera's left
 * edge times its factor and wraps each one into the layer width. When an object crosses that edge,
 * a second copy is drawn one width to the left, so a layer tiles endlessly. A factor of 0 keeps a
 * layer fixed on screen, -1 scrolls it with the world, and values in between scroll more slowly.
 * act also slides two regions of the last middle layer, kept in trains, along that layer each
 * frame.
 */
package com.misalix.stickboy.newworld.robot;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.misalix.common.Utils;

public class Background extends Group {
    /**
     * Wrap width of the second middle layer; act wraps the train positions at the same value, so
     * they loop in step with the layer.
     */
    static final float M2_L = 1680;

    Array<RegionObject> trains = new Array<RegionObject>();

    OrthographicCamera camera;

    public Background(OrthographicCamera camera) {
        this.camera = camera;
        initLayers();
    }

    public OrthographicCamera getCamera() {
        return camera;
    }

    private void initLayers() {
        Layer layer1 = new Layer(camera, 0);
        Layer layer3 = new Layer(camera, -1);

        TextureAtlas atlas = Utils.load_get("bgRobot.atlas");
        TextureRegion beijing = atlas.findRegion("beijingtiao");
        // Drops one pixel column from each side of the region before it is stretched over the full
        // 800x480 view.
        beijing = new TextureRegion(beijing, 1, 0, beijing.getRegionWidth() - 2, beijing.getRegionHeight());

        // The size differs from the region's, so this becomes a RegionObject2 drawn stretched;
        // layer1 has factor 0 and keeps the default width of 800, so it stays fixed to the screen.
        layer1.addRegionObject(beijing, 0, 0, 800, 480);

        TextureRegion moon = atlas.findRegion("moon");
        // Centres the moon horizontally in the 800-wide view and puts its top edge at y 480.
        layer1.addRegionObject(moon, (800f - moon.getRegionWidth()) / 2f, 480 - moon.getRegionHeight());

        TextureRegion near0 = atlas.findRegion("nearBg0");
        TextureRegion near1 = atlas.findRegion("nearBg1");
        near0 = new TextureRegion(near0, 1, 0, near0.getRegionWidth() - 2, near0.getRegionHeight());
        near1 = new TextureRegion(near1, 1, 0, near1.getRegionWidth() - 2, near1.getRegionHeight());

        layer3.addRegionObject(near1, 0, 0);
        layer3.addRegionObject(near0, near1.getRegionWidth(), 0);

        // The layer width equals the two strips side by side, so they repeat end to end as the
        // camera scrolls.
        layer3.setWidth(near0.getRegionWidth() + near1.getRegionWidth());

        addActor(layer1);
        addActor(layer3);

        addMidLayer(atlas);
        addMidLayer2(atlas);
    }

    void addMidLayer( TextureAtlas atlas) {
        float y = 188;
        float width = 0;

        TextureRegion region0 = atlas.findRegion("zhognjian1");
        TextureRegion region1 = atlas.findRegion("zhongjian0");
        region0 = Utils.cropX( region0, 1);
        region1 = Utils.cropX( region1, 1);

        // Factor -0.3 scrolls this layer at three tenths of the camera's speed; its width is the
        // summed width of the two strips.
        Layer layer2 = new Layer(camera, -.3f);

        layer2.addRegionObject( region0, 0, y);
        width += region0.getRegionWidth();
        layer2.addRegionObject( region1, width, y);
        width += region1.getRegionWidth();
        layer2.setWidth(width);
        addActor(layer2);
    }

    void addMidLayer2( TextureAtlas atlas) {
        TextureRegion[] parts = new TextureRegion[ 7];
        for(int i =0; i<parts.length; i++) {
            // parts[i] holds region wujian(i+1), so parts[0] is wujian1.
            parts[i] = atlas.findRegion("wujian" + (i+1));
        }
        Layer layer = new Layer(camera, -.4f);

        // train
        RegionObject ro;
        ro = layer.addRegionObject( parts[3],    30, 187);
        trains.add(ro);

        ro = layer.addRegionObject( parts[4],   186, 187); // train
        trains.add(ro);

        layer.addRegionObject( parts[5],   393, 187);

        layer.addRegionObject( parts[2],   484, 184);
        layer.addRegionObject( parts[1],   528, 186);
        layer.addRegionObject( parts[6], 624, 178);
        layer.addRegionObject( parts[0], 1415, 187);

        // The width is fixed at M2_L rather than derived from the parts, and it sets the period at
        // which this layer and its trains repeat.
        layer.setWidth(M2_L);

        addActor(layer);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Trains move 80 units per second in layer space; at a delta of 0.0167, dx is about 1.33.
        // One subtraction brings x back below M2_L as long as a frame's dx stays under M2_L.
        float dx = delta * 80;
        for(RegionObject ro : trains) {
            ro.x += dx;
            if( ro.x >= M2_L) {
                ro.x -= M2_L;
            }
        }
	}

    /**
     * One parallax plane; factor scales the camera offset and width is the period at which its
     * objects repeat.
     */
    static class Layer extends Actor {
        float factor = 1;
        final Array<RegionObject> regions = new Array<RegionObject>();
        OrthographicCamera camera;

        Layer(OrthographicCamera camera, float factor) {
            this.camera = camera;
            this.factor = factor;
            setWidth( 800);
        }

        RegionObject addRegionObject(RegionObject ro) {
            regions.add(ro);
            return ro;
        }

        RegionObject addRegionObject(TextureRegion region, float x, float y) {
            RegionObject ro = new RegionObject();
            ro.region = region;
            ro.x = x;
            ro.y = y;
            return addRegionObject(ro);
        }

        RegionObject addRegionObject(TextureRegion region, float x, float y, float w, float h) {
            // Exact-size regions keep the plain RegionObject, which draws at the region's own
            // size.
            if(region.getRegionWidth() == w && region.getRegionHeight() == h) {
                return addRegionObject( region, x, y);
            } else {
                RegionObject2 ro = new RegionObject2();
                ro.region = region;
                ro.x = x;
                ro.y = y;
                ro.w = w;
                ro.h = h;
                return addRegionObject(ro);
            }
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            batch.setColor( getColor());

            // Camera x minus half of the 800 width; a camera at 1400 gives px 1000.
            float px = camera.position.x - 400;
            float x = px * factor;

            for (RegionObject ro : regions) {
                drawObject( batch, px, x, ro);
            }
        }

        void drawObject(Batch batch, float px, float x, RegionObject ro) {
            // Example with factor -1, w 1680 and px 1000: ro.x 30 gives worldX -970. The int cast
            // turns -970/1680 into 0, so stageX is -970, and the step below makes it 710, drawn
            // 710 from the view's left edge.
            float worldX = x + ro.x;
            float w = getWidth();
            // wrap into [0, w)
            float stageX = worldX - ((int) (worldX / w)) * w;
            // The int cast truncates toward zero, so a negative worldX leaves a negative remainder
            // that needs one more w.
            if( stageX < 0) stageX += w;

            TextureRegion region = ro.region;

            float localX = stageX + px;

            float w1 = ro.width();
            float h = ro.height();


            // Drawn only when its wrapped position starts inside the 800-wide view.
            if( stageX < 800) {
                batch.draw( region, localX, ro.y, w1, h);
            }
            // When the object runs past w, its copy one width to the left is drawn too. For
            // example, w 800, stageX 750 and width 100 give 50 > 0, so a copy is drawn starting 50
            // left of the view's edge.
            if( stageX - w + ro.width() > 0) {
                batch.draw( region, localX - w, ro.y, w1, h);
            }
        }
    }

    static class RegionObject {
        TextureRegion region;
        float x, y;

        float width() {
            return region.getRegionWidth();
        }
        float height() {
            return region.getRegionHeight();
        }
    }

    /**
     * Overrides the size with explicit w and h so the region is drawn stretched.
     */
    static class RegionObject2 extends RegionObject {
        float w, h;
        @Override
        float width() {
            return w;
        }
        @Override
        float height() {
            return h;
        }
    }
}
