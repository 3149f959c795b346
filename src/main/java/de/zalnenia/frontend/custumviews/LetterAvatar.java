/*
 * Draws a filled circle with the first character of a display name centred on it, as a Drawable
 * usable wherever an image is expected. The static factory checks the name and resolves both
 * colours from resources, and draw sizes everything from the current bounds.
 */
package de.zalnenia.frontend.custumviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import de.zalnenia.R;

public class LetterAvatar extends Drawable
{
	private final String letter;
	private final Paint backgroundPaint;
	private final Paint textPaint;
	private final Rect textBounds = new Rect();

	private LetterAvatar(String letter, int backgroundColor, int textColor)
	{
		this.letter = letter;
		this.backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.backgroundPaint.setColor(backgroundColor);
		this.backgroundPaint.setStyle(Paint.Style.FILL);

		this.textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.textPaint.setColor(textColor);
		this.textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
		this.textPaint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * Returns null for a null or blank name, so callers must handle a missing avatar. The first
	 * code point is taken whole, so characters outside the basic plane are not split.
	 */
	public static LetterAvatar create(Context context, String displayName)
	{
		if(displayName == null)
			return null;

		String trimmed = displayName.trim();
		if(trimmed.isEmpty())
			return null;

		String letter = new String(Character.toChars(trimmed.codePointAt(0))).toUpperCase();

		int backgroundColor = ContextCompat.getColor(context, R.color.augletics_blue_1);
		int textColor = ContextCompat.getColor(context, R.color.letter_avatar_text);

		return new LetterAvatar(letter, backgroundColor, textColor);
	}

	@Override
	public void draw(Canvas canvas)
	{
		Rect bounds = getBounds();
		if(bounds.isEmpty())
			return;

		float cx = bounds.exactCenterX();
		float cy = bounds.exactCenterY();
		float radius = Math.min(bounds.width(), bounds.height()) / 2f;

		canvas.drawCircle(cx, cy, radius, backgroundPaint);

		// Text size equals the radius; for example, bounds of 100 by 80 px give a 40 px radius and
		// 40 px text.
		textPaint.setTextSize(radius);
		textPaint.getTextBounds(letter, 0, letter.length(), textBounds);
		// Adding half the glyph height to the centre lowers the baseline so the letter sits
		// roughly in the middle of the circle.
		float textY = cy + textBounds.height() / 2f;
		canvas.drawText(letter, cx, textY, textPaint);
	}

	@Override public void setAlpha(int alpha)
	{
		backgroundPaint.setAlpha(alpha);
		textPaint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override public void setColorFilter(ColorFilter colorFilter)
	{
		backgroundPaint.setColorFilter(colorFilter);
		textPaint.setColorFilter(colorFilter);
		invalidateSelf();
	}

	/**
	 * Translucent because the area outside the circle is left undrawn.
	 */
	@Override public int getOpacity()
	{
		return PixelFormat.TRANSLUCENT;
	}
}
