package com.seltezo.pipcam;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.SeekBar;

/**
 * Lets the user type a text and choose its size, colour and typeface. Confirming returns
 * RESULT_OK with the choices in the static fields, which the editor reads to draw the text
 * sticker; backing out returns RESULT_CANCELED.
 */
public class TextActivity extends Activity {

	/**
	 * Static, so the last confirmed choices stay after a cancel until the next confirm.
	 */
	public static String text;
	public static float textSize;
	/** 0 when no colour was chosen; the editor then draws white. */
	public static int textColor;
	public static Typeface typeface;

	/** The smallest size in sp; the size bar adds its progress to it. */
	private static final int MIN_TEXT_SIZE = 12;

	/** In the order of the colour choices in the layout. */
	private static final int[] COLORS = { Color.WHITE, Color.RED, Color.YELLOW, Color.BLUE, Color.BLACK };

	/** In the order of the typeface choices in the layout. */
	private static final Typeface[] TYPEFACES = { Typeface.DEFAULT, Typeface.SERIF, Typeface.MONOSPACE,
			Typeface.DEFAULT_BOLD };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.text_activity);
		final EditText textInput = (EditText) findViewById(R.id.textInput);
		final SeekBar textSizeBar = (SeekBar) findViewById(R.id.textSizeBar);
		final RadioGroup colorGroup = (RadioGroup) findViewById(R.id.textColorGroup);
		final RadioGroup typefaceGroup = (RadioGroup) findViewById(R.id.textTypefaceGroup);
		findViewById(R.id.textDone).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				text = textInput.getText().toString();
				// Example: progress 20 gives 32 sp.
				textSize = MIN_TEXT_SIZE + textSizeBar.getProgress();
				int color = checkedIndex(colorGroup);
				// The colour group must hold no more choices than COLORS, in the same order.
				textColor = (color < 0) ? 0 : COLORS[color];
				int face = checkedIndex(typefaceGroup);
				typeface = TYPEFACES[(face < 0) ? 0 : face];
				setResult(RESULT_OK);
				finish();
			}
		});
	}

	/** The position of the checked choice in its group, or -1 when none is checked. */
	private static int checkedIndex(RadioGroup group) {
		// With nothing checked the id is View.NO_ID, findViewById gives null and indexOfChild
		// gives -1. The index counts every child, so a child that is not a choice shifts it.
		return group.indexOfChild(group.findViewById(group.getCheckedRadioButtonId()));
	}
}
