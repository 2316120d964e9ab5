package com.photo.sharekit;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.seltezo.pipcam.R;

/**
 * Shows the picture that the editor saved, whose Uri is the intent's data, and shares it through
 * the chooser. Back returns to the editor.
 */
public class Photoshare extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photoshare);
		// Final so that the click listener can capture it; the share sends whatever Uri came in
		// the intent.
		final Uri imageUri = getIntent().getData();
		((ImageView) findViewById(R.id.sharedImage)).setImageURI(imageUri);
		findViewById(R.id.shareButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("image/png");
				share.putExtra(Intent.EXTRA_STREAM, imageUri);
				// The chooser appears every time, even when a default sharing app is set.
				startActivity(Intent.createChooser(share, "Share image"));
			}
		});
	}
}
