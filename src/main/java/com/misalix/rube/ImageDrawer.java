package com.misalix.rube;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.utils.Array;

/**
 * 辅助绘制RUBE图像的类，对Drawer的更高封装，对应数据层的ImageData。
 */
public class ImageDrawer{
	/**
	 * Static and shared by all instances. RGB stays white. Only the alpha is written, and it
	 * persists between calls.
	 */
	private static final Color color = new Color(Color.WHITE);
	/**
	 * 物理屏幕到实际屏幕的比例 physics-to-pixel ratio
	 */
	float phy2pix = 1f;
	
	/**
	 * drawOrder, bodies and regions run parallel by index: bodies holds each image's own body.
	 */
	final Array<ImageData> drawOrder = new Array<ImageData>();
	final Array<Body> bodies = new Array<Body>();
	// indexed source
	final Array<TextureRegion> regions = new Array<TextureRegion>();
	
	/**
	 * Setup the help class before drawing
	 * @param da 在{@link Box2dLoader#load(World, WorldData, com.badlogic.gdx.math.Vector2)} 之后的 drawOrder
	 * @param bodies
	 * @param ta Nullable, the image loader, .如果后期更换skin, 也应当在后期再设置。
	 */
	public ImageDrawer setup(Array<ImageData> da, Array<Body> bodies, TextureMapper ta){
		this.drawOrder.clear();
		// Copies the elements, so later changes to the caller's array don't reach here. The
		// ImageData objects themselves are shared.
		this.drawOrder.addAll(da);//复制，notice
		this.bodies.clear();
		// Each image's body is picked here by its body index, e.g. an image of body 3 gets
		// bodies.get(3) at its own position i.
		for(int i=0;i<da.size;i++){
			this.bodies.add(bodies.get(da.get(i).getBodyIndex()));
		}
		regions.clear();
		
		// With ta null, regions stays empty and updateSkin has to run before drawing, because draw
		// reads regions.get(i).
		if(ta != null){
			for(int i=0;i<da.size;i++){
				ImageData imageData = da.get(i);
				// A missing region is stored as null to keep indices aligned. draw then skips that
				// image.
				TextureRegion region = ta.mapR(imageData.getFilename());
				regions.add(region);
			}
		}
		
		return this;
	}
	
	/** 更新skin, 在{@link #setup(Array, Array, TextureMapper)}之后调用
	 * @param ta
	 */
	public ImageDrawer updateSkin(TextureMapper ta){
		// ta must not be null here.
		regions.clear();
		for(int i=0;i<drawOrder.size;i++){
			ImageData imageData = drawOrder.get(i);
			TextureRegion region = ta.mapR(imageData.getFilename());
			regions.add(region);
		}
		return this;
	}
	
	public void clear(){
		this.drawOrder.clear();
		this.bodies.clear();
		regions.clear();
	}
	
	/**
	 * 物理屏幕到实际屏幕的比例 physics-to-pixel ratio
	 * @param phy2Pix
	 */
	public ImageDrawer setPhy2Pix(float phy2Pix) {
		this.phy2pix = phy2Pix;
		return this;
	}
	
	/**
	 * 设置color的alpha， 绘制图像<br/>
	 * NOte: 不要使用{@link Batch#setColor(Color)},此实现会设置{@link Color#set(float, float, float, float)}
	 * @param batch
	 * @param alpha
	 */
	public void draw(Batch batch, float alpha){
		// Writes the alpha into the shared static color before drawing every image.
		color.a = alpha;
		draw(batch, color);
	}
	
	/**
	 * 绘制图像，color的alpha与ImageData的opacity相乘<br/>
	 * NOte: 不要使用{@link Batch#setColor(Color)},此实现会设置{@link Color#set(float, float, float, float)}
	 * @param batch
	 * @param cc
	 */
	private void draw(Batch batch, Color cc){
		float alpha_back = cc.a;
		for(int i=0;i<drawOrder.size;i++){
			// Each image starts from the caller's alpha, not from the previous image's.
			cc.a = alpha_back;
			draw(batch, cc, i);
		}
	}
	
	/**
	 * 旋转渲染<br/>
	 * 设置color的alpha， 绘制图像<br/>
	 * NOte: 不要使用{@link Batch#setColor(Color)},此实现会设置{@link Color#set(float, float, float, float)}
	 * @param batch
	 * @param alpha
	 * @param rotation angle
	 */
	private void draw(Batch batch, float alpha, float rotation){
		color.a = alpha;
		draw(batch, color, rotation);
	}
	
	/** 旋转渲染
	 * 绘制图像，color的alpha与ImageData的opacity相乘<br/>
	 * NOte: 不要使用{@link Batch#setColor(Color)},此实现会设置{@link Color#set(float, float, float, float)}
	 * @param batch
	 * @param cc
	 * @param rotation angle
	 */
	private void draw(Batch batch, Color cc, float rotation){
		for(int i=0;i<drawOrder.size;i++){
			draw(batch, cc, i, rotation);
		}
	}
	
	/**
	 * 4 corners × (x, y, packed color, u, v) = 20 floats. Static and shared, so draws must not run
	 * concurrently.
	 */
	private static final float[] vertex = new float[20];
	
	/**
	 * 绘制图像，color的alpha与ImageData的opacity相乘<br/>
	 * NOte: 不要使用{@link Batch#setColor(Color)},此实现会设置{@link Color#set(float, float, float, float)}
	 * @param batch
	 * @param cc
	 * @param i
	 */
	void draw(Batch batch, Color cc, int i){
		ImageInterface imageData = drawOrder.get(i);
		TextureRegion region = regions.get(i);
		// Returns before touching cc, so there is no alpha to restore.
		if(region == null) return; //not found
		
		float oldalpha = cc.a;
		// Example: alpha 0.5 and opacity 0.8 give 0.4.
		cc.a = oldalpha * imageData.getOpacity();
		
		// The body stands at the image's own position i, picked by setup or given to addDrawable.
		Body body = bodies.get(i);
		Vector2 pos   = body.getPosition();
		float x = pos.x, y = pos.y;
		float angle   = body.getAngle();
		
		float[] vx = imageData.getCornerX();
		float[] vy = imageData.getCornerY();
		
		final int N = vx.length;
		if( angle == 0){
			for(int j=0;j<N;j++){
				vertex[j*5+0] = (vx[j] + x)*phy2pix;
			}
		    for(int j=0;j<N;j++){
				vertex[j*5+1] = (vy[j] + y)*phy2pix;
			}
		}else{
			float cost = (float)Math.cos(angle);
			float sint = (float)Math.sin(angle);
			for(int j=0;j<N;j++){
		    	float xx = vx[j], yy = vy[j];
	    		float r_xx = 	cost*xx - sint*yy;
	    		float r_yy =    sint*xx + cost*yy;
	    		vertex[j*5+0] = (x + r_xx)*phy2pix;
	    		vertex[j*5+1] = (y + r_yy)*phy2pix;
		    }
		}
		
		boolean flipX = imageData.getFlipX();
		float u = region.getU(), u2 = region.getU2();
	    if(flipX){
	    	vertex[3] = u2;
	    	vertex[8] = u;
	    	vertex[13] = u;
	    	vertex[18] = u2;
	    }else{
	    	vertex[3] = u;
	    	vertex[8] = u2;
	    	vertex[13] = u2;
	    	vertex[18] = u;
	    }
	    vertex[4] = vertex[9] = region.getV2();
	    vertex[14] = vertex[19] = region.getV();
	    
	    // Packs the static color, so cc only takes effect when it is that same object, as on every
	    // path from the public draw.
	    float color = ImageDrawer.color.toFloatBits(); // ToDo: 特别的Alpha可优化，否则redundant
	    for(int j=0;j<N;j++){
	    	vertex[j*5+2] = color;
	    }
	    
	    // 5*N floats: 4 corners give 20.
	    batch.draw(region.getTexture(), vertex, 0, 5*N);
	    
	    // Restores the caller's alpha for the next image.
	    cc.a = oldalpha;
	}
	
	/**
	 * 旋转绘制<br/>
	 * 绘制图像，color的alpha与ImageData的opacity相乘<br/>
	 * NOte: 不要使用{@link Batch#setColor(Color)},此实现会设置{@link Color#set(float, float, float, float)}
	 * @param batch
	 * @param cc
	 * @param i
	 * @param rotation 角度(degree)
	 */
	void draw(Batch batch, Color cc, int i, float rotation){
		ImageInterface imageData = drawOrder.get(i);
		TextureRegion region = regions.get(i);
		if(region == null) return; //not found
		
		float oldalpha = cc.a;
		cc.a = oldalpha * imageData.getOpacity();
		
		Body body = bodies.get(i);
		Vector2 pos   = body.getPosition();
		float x = pos.x, y = pos.y;
		// The given rotation in degrees replaces the body's angle, e.g. 90 becomes π/2.
		float angle   = (float)(rotation * Math.PI/180);
		
		float[] vx = imageData.getCornerX();
		float[] vy = imageData.getCornerY();
		
		final int N = vx.length;
		if( angle == 0){
			for(int j=0;j<N;j++){
				vertex[j*5+0] = (vx[j] + x)*phy2pix;
			}
		    for(int j=0;j<N;j++){
				vertex[j*5+1] = (vy[j] + y)*phy2pix;
			}
		}else{
			float cost = (float)Math.cos(angle);
			float sint = (float)Math.sin(angle);
			for(int j=0;j<N;j++){
		    	float xx = vx[j], yy = vy[j];
	    		float r_xx = 	cost*xx - sint*yy;
	    		float r_yy =    sint*xx + cost*yy;
	    		vertex[j*5+0] = (x + r_xx)*phy2pix;
	    		vertex[j*5+1] = (y + r_yy)*phy2pix;
		    }
		}
		
		boolean flipX = imageData.getFlipX();
		float u = region.getU(), u2 = region.getU2();
	    if(flipX){
	    	vertex[3] = u2;
	    	vertex[8] = u;
	    	vertex[13] = u;
	    	vertex[18] = u2;
	    }else{
	    	vertex[3] = u;
	    	vertex[8] = u2;
	    	vertex[13] = u2;
	    	vertex[18] = u;
	    }
	    vertex[4] = vertex[9] = region.getV2();
	    vertex[14] = vertex[19] = region.getV();
	    
	    float color = ImageDrawer.color.toFloatBits(); // ToDo: 特别的Alpha可优化，否则redundant
	    for(int j=0;j<N;j++){
	    	vertex[j*5+2] = color;
	    }
	    
	    batch.draw(region.getTexture(), vertex, 0, 5*N);
	    
	    cc.a = oldalpha;
	}
	
	/**
	 * 添加一个Box2d的body
	 * @param body
	 * @param imageData
	 * @param region
	 */
	public void addDrawable(Body body, ImageData imageData, TextureRegion region){
		// Appends to all three arrays, so the image is drawn on this body.
		bodies.add(body);
		drawOrder.add(imageData);
		regions.add(region);
	}
}
