/*
 * Draws one texture region as a quad that follows a Box2D body, turning the image's local corner
 * offsets into pixel positions with the body's position, angle and the phy2pix scale.
 */
package com.misalix.rube;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;

/** 辅助绘制RUBE的图像类
 */
public class Drawer{
	
	/**
	 * 物理屏幕到实际屏幕的比例 physics-to-pixel ratio
	 */
	private float phy2pix = 1f;
	
	public interface ImageVertex{
		float[] getCornerX();
		float[] getCornerY();
		boolean getFlipX();
		String name();
	}
	
	/**
	 * Shared by every Drawer and refilled on each call; holds four vertices of five floats each
	 * (x, y, packed color, u, v), so corner arrays must have four entries.
	 */
	private static final float[] vertex = new float[20];
	
	public void draw(Batch batch, Body body, ImageVertex imageData, TextureRegion region){
		Vector2 pos   = body.getPosition();
		float x = pos.x, y = pos.y;
		float angle   = body.getAngle();
		
		float[] vx = imageData.getCornerX();
		float[] vy = imageData.getCornerY();
		
		final int N = vx.length;
		if( angle == 0){
			for(int i=0;i<N;i++){
				vertex[i*5+0] = (vx[i] + x)*phy2pix;
			}
		    for(int i=0;i<N;i++){
				vertex[i*5+1] = (vy[i] + y)*phy2pix;
			}
		}else{
			// Rotates each corner about the body origin before translating; e.g. angle pi/2 turns
			// corner (1,0) into (0,1), then the body position is added and the sum scaled.
			float cost = (float)Math.cos(angle);
			float sint = (float)Math.sin(angle);
			for(int i=0;i<N;i++){
		    	float xx = vx[i], yy = vy[i];
	    		float r_xx = 	cost*xx - sint*yy;
	    		float r_yy =    sint*xx + cost*yy;
	    		vertex[i*5+0] = (x + r_xx)*phy2pix;
	    		vertex[i*5+1] = (y + r_yy)*phy2pix;
		    }
		}
		
		boolean flipX = imageData.getFlipX();
	    // Flipping swaps which corners get u and u2, mirroring the image horizontally.
	    if(flipX){
	    	vertex[3] = region.getU2();
	    	vertex[8] = region.getU();
	    	vertex[13] = region.getU();
	    	vertex[18] = region.getU2();
	    }else{
	    	vertex[3] = region.getU();
	    	vertex[8] = region.getU2();
	    	vertex[13] = region.getU2();
	    	vertex[18] = region.getU();
	    }
	    vertex[4] = vertex[9] = region.getV2();
	    vertex[14] = vertex[19] = region.getV();
	    
	    float color = batch.getColor().toFloatBits(); // ToDo: 特别的Alpha可优化，否则redundant
	    for(int i=0;i<N;i++){
	    	vertex[i*5+2] = color;
	    }
	    
	    batch.draw(region.getTexture(), vertex, 0, 20);
	}

	public float getPhy2pix() {
		return phy2pix;
	}

	/**
	 * 物理屏幕到实际屏幕的比例 physics-to-pixel ratio
	 * @param phy2pix
	 */
	public void setPhy2pix(float phy2pix) {
		this.phy2pix = phy2pix;
	}
}
