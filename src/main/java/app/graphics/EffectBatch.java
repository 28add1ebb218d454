package app.graphics;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * A SpriteBatch that can tint everything drawn after applyEffect with one ARGB colour until
 * clearEffect.
 */
public final class EffectBatch extends SpriteBatch {
	private final Color effectColor = new Color();

	public EffectBatch(int size) {
		super(size);
	}

	public final void applyEffect(int argb) {
		Color.argb8888ToColor(effectColor, argb);
		setColor(effectColor);
	}

	public final void clearEffect() {
		setColor(Color.WHITE);
	}
}
