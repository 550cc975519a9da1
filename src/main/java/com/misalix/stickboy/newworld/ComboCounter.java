/*
 * Counts hits in a combo and ends the combo once no hit has come for max_idle_time seconds. The
 * count is reported to StarEvaluateData, and an optional text effect is told when the combo times
 * out.
 */
package com.misalix.stickboy.newworld;

public class ComboCounter
{
	float elapsed;
	int count;
	final float Max_time;
	//
	TextEffect textEffect;

	public ComboCounter(float max_idle_time)
	{
		Max_time = max_idle_time;
	}

	public void setComboEffect(TextEffect textEffect)
	{
		this.textEffect = textEffect;
	}
	//
	public void update(float dt, StarEvaluateData data)
	{
		elapsed += dt;
		// update() keeps calling flush every max_idle_time seconds while no hit arrives, even when
		// the count is already 0.
		if(elapsed >= Max_time)
		{
			flush(data);
		}
	}

	public int add(StarEvaluateData data)
	{
		count++;
		if(count > 0)
			data.updateValue(StarEvaluateData.COMBO, count);
		// Each hit resets the idle timer.
		elapsed = 0;
		return count;
	}

	public int getCount()
	{
		return count;
	}

	public int flush(StarEvaluateData data)
	{
		int rt = count;
		if(textEffect != null)
			textEffect.onComboTimeout();
		elapsed = 0;
		count = 0;
		return rt;
	}
}
