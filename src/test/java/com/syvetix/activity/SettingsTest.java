/*
 * Checks the settings, about and personal-information screens. It covers the version label, the
 * wifi-only switch kept in the cache, clearing the cache, and the buttons that open sub-pages or
 * close each screen.
 */
package com.syvetix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.syvetix.utils.PersonInfoGetCacheSize;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Settings, about, and the personal information page. */
public class SettingsTest extends AppTestCase {

	@Test
	public void settingsShowVersionKeepWifiOnlyAndClearTheCache() throws Exception {
		// Puts one entry first so the displayed cache size is not zero.
		cache().put("c_ids", ",101");
		PersonInfoSetupActivity setup = start(PersonInfoSetupActivity.class, null);
		assertEquals("V1.0", ((TextView) setup.findViewById(R.id.setup_check_update_version)).getText().toString());
		TextView size = (TextView) setup.findViewById(R.id.setup_clear_cache_size);
		assertTrue(!size.getText().toString().startsWith("0"));

		((Switch) setup.findViewById(R.id.setup_watch_in_wifi_switch)).setChecked(true);
		// Turning the switch on stores "1" under "wifiState", and a fresh activity reads it back
		// as checked.
		assertEquals("1", cache().getAsString("wifiState"));
		PersonInfoSetupActivity again = start(PersonInfoSetupActivity.class, null);
		assertTrue(((Switch) again.findViewById(R.id.setup_watch_in_wifi_switch)).isChecked());

		// Clearing must blank the size label, bring the total size to zero and remove the cached
		// entry.
		click(setup.getWindow().getDecorView(), R.id.setup_clear_cache);
		waitFor(() -> "缓存清除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", size.getText().toString());
		assertTrue(PersonInfoGetCacheSize.getTotalCacheSize(setup).startsWith("0"));
		assertNull(cache().getAsString("c_ids"));

		assertEquals(PersonInfoAboutActivity.class.getName(), clickStarts(setup, R.id.setup_about_us).getComponent().getClassName());
		click(setup.getWindow().getDecorView(), R.id.setup_close);
		assertTrue(setup.isFinishing());
		// Each close button is clicked on its own instance, because the first one is already
		// finishing after setup_close.
		click(again.getWindow().getDecorView(), R.id.setup_top);
		assertTrue(again.isFinishing());
	}

	@Test
	public void aboutOpensItsPages() {
		PersonInfoAboutActivity about = start(PersonInfoAboutActivity.class, null);
		assertEquals(PersonInfoAboutAgreementActivity.class.getName(),
				clickStarts(about, R.id.about_us_agreement).getComponent().getClassName());
		assertEquals(WelcomeStartActivity.class.getName(), clickStarts(about, R.id.about_us_welcome).getComponent().getClassName());
		assertEquals(PersonInfoContactActivity.class.getName(), clickStarts(about, R.id.about_us_link_us).getComponent().getClassName());
		PersonInfoAboutAgreementActivity agreement = start(PersonInfoAboutAgreementActivity.class, null);
		// The agreement page is only checked for having a content view.
		assertTrue(shadowOf(agreement).getContentView() != null);
		PersonInfoContactActivity contact = start(PersonInfoContactActivity.class, null);
		click(contact.getWindow().getDecorView(), R.id.about_us_contact_back);
		assertTrue(contact.isFinishing());
		click(about.getWindow().getDecorView(), R.id.about_us_top);
		assertTrue(about.isFinishing());
	}

	@Test
	public void personalInformationPageShows() {
		PersonInfoActivity info = start(PersonInfoActivity.class, null);
		ArrayList<View> title = new ArrayList<View>();
		// Exactly one view carries the title text "个人信息".
		info.getWindow().getDecorView().findViewsWithText(title, "个人信息", View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, title.size());
	}
}
