package com.dortelor.coolmms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Gallery;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.dortelor.coolmms.bean.InitBean;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstStartLoadsServerShowsHelpThenTabs() throws Exception {
		Phone.setUp(Phone.IMSI);
		ActivityController<LoadingActivity> loading = Robolectric.buildActivity(LoadingActivity.class).setup();
		Intent help = shadowOf(loading.get()).getNextStartedActivity();
		assertEquals(StartHelpGalleryActivity.class.getName(), help.getComponent().getClassName());
		Phone.waitFor(() -> InitBean.getInstance().getTypeItems().size() > 5);
		assertTrue(new File(InitBean.getDataDir(), "MainDataCache.txt").length() > 0);

		ActivityController<StartHelpGalleryActivity> guide = Robolectric.buildActivity(StartHelpGalleryActivity.class, help).setup();
		Gallery g = (Gallery) ((RelativeLayout) guide.get().findViewById(R.id.nav_panel)).getChildAt(0);
		g.setSelection(g.getCount() - 1);
		Phone.waitFor(() -> guide.get().isFinishing());
		guide.pause().stop().destroy();

		loading.pause().resume();
		Phone.waitFor(() -> loading.get().isFinishing());
		Intent main = shadowOf(loading.get()).getNextStartedActivity();
		CoolMms tabs = Robolectric.buildActivity(CoolMms.class, main).setup().get();
		String[] names = { "主题", "分类", "DIY", "收藏", "更多" };
		Class<?>[] screens = { TopicActivity.class, MarketActivity.class, DIYlistActivity.class, FavActivity.class, MoreActivity.class };
		for (int i = 0; i < 5; i++) {
			TabHost.TabSpec spec = shadowOf(tabs.getTabHost()).getSpecByTag(String.valueOf(i));
			assertEquals(names[i], shadowOf(spec).getIndicatorLabel());
			assertEquals(screens[i].getName(), shadowOf(spec).getContentAsIntent().getComponent().getClassName());
		}
		assertEquals("0", tabs.getTabHost().getCurrentTabTag());
	}
}
