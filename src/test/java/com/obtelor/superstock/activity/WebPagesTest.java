/*
 * Opens each static page from the My tab and follows the chain from menu item to category to
 * ContainerContentsText to the bundled asset. items[i] and cats[i] are paired by index. For each
 * pair, the started intent must carry the category, the page title must be the category's title
 * string, the WebView must load the category's URL, and the asset at that URL must carry the same
 * title in its HTML. A page started without a category finishes at once.
 */
package com.obtelor.superstock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.obtelor.superstock.Accounts;
import com.obtelor.superstock.R;
import com.obtelor.superstock.domain.Enum.ToWebCat;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import me.mivador.core.android.ActivityGlobal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

	@Test
	public void myTabOpensEachAssetPageWithItsTitle() throws Exception {
		// The logged-in preferences are set before MainActivity is built, so the My tab is opened
		// as a signed-in user.
		ActivityGlobal.setSpBoolean("login_status", true);
		ActivityGlobal.setSpString("user_id", "7");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_my).performClick();
		// The tab tag is a Container constant's name, so valueOf turns it back into the enum.
		Container tab = Container.valueOf(main.getTabHost().getCurrentTabTag());
		assertEquals(Container.ENTRANCE_MY, tab);
		EntranceMy my = Accounts.tab(tab);

		int[] items = { R.id.entrance_my_about_us, R.id.entrance_my_disclaimer, R.id.entrance_my_user_agreement,
				R.id.entrance_my_instructions };
		ToWebCat[] cats = { ToWebCat.about_us, ToWebCat.disclaimer, ToWebCat.user_agreement, ToWebCat.user_training };
		for (int i = 0; i < items.length; i++) {
			my.findViewById(items[i]).performClick();
			Intent intent = Shadows.shadowOf(my).getNextStartedActivity();
			assertEquals(cats[i], intent.getSerializableExtra("cat"));
			ContainerContentsText page = Robolectric.buildActivity(ContainerContentsText.class, intent).setup().get();
			String title = page.getString(cats[i].getTitle());
			assertEquals(title, ((TextView) page.findViewById(R.id.top_title)).getText().toString());
			WebView web = (WebView) page.findViewById(R.id.webview);
			assertEquals(cats[i].getWebUrl(), Shadows.shadowOf(web).getLastLoadedUrl());

			try (InputStream in = page.getAssets().open(cats[i].getWebUrl().replace("file:///android_asset/", ""))) {
				// The asset is decoded as UTF-8 so that non-ASCII titles still match.
				assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<title>" + title + "</title>"));
			}
		}
	}

	@Test
	public void pageWithoutCatCloses() {
		assertTrue(Robolectric.buildActivity(ContainerContentsText.class).setup().get().isFinishing());
	}
}
