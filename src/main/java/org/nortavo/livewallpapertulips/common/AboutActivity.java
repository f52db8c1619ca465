/*
 * Shows the shared about layout and wires up its buttons. One opens the web site from a string
 * resource. Another opens the full version's store page and is hidden when the subclass reports
 * being the full version. Three icons share a single plain-text share chooser, so subclasses only
 * answer the two abstract questions.
 */
package org.nortavo.livewallpapertulips.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * About screen: the about text, the web site, the full version's store page and sharing.
 */
public abstract class AboutActivity extends Activity {

	/**
	 * Unboxed when read in onCreate, so it must not return null.
	 */
	protected abstract Boolean isFullVersion();

	protected abstract String getFullVersionPackageName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		((TextView) findViewById(R.id.about_content)).setText(R.string.about_value);

		findViewById(R.id.btnWebSite).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.site_url))));
			}
		});

		View fullVersion = findViewById(R.id.btnFullVersion);
		fullVersion.setVisibility(isFullVersion() ? View.GONE : View.VISIBLE);
		fullVersion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The market scheme opens the store app's page for that package.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getFullVersionPackageName())));
			}
		});

		// One listener serves all three icons, so each opens the same system chooser rather than a
		// specific service.
		View.OnClickListener share = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject));
				intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text));
				startActivity(Intent.createChooser(intent, getString(R.string.share_subject)));
			}
		};
		findViewById(R.id.imgFacebook).setOnClickListener(share);
		findViewById(R.id.imgPlus).setOnClickListener(share);
		findViewById(R.id.imgTwitter).setOnClickListener(share);
	}
}
