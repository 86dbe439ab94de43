// Stand-in for the phone that hosts the app: runs 酷信 from its launcher activity under Robolectric,
// against the stub content server, and prints what each screen it reaches shows.
// Run: mvn -q test -Dtest=AppHost
package stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.dortelor.coolmms.CoolMms;
import com.dortelor.coolmms.LoadingActivity;
import com.dortelor.coolmms.Phone;
import com.dortelor.coolmms.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppHost {

	@Test
	public void run() throws Exception {
		Phone.setUp(Phone.IMSI);
		ActivityController<LoadingActivity> loading = Robolectric.buildActivity(LoadingActivity.class).setup();
		show(loading.get());
		Intent next = shadowOf(loading.get()).getNextStartedActivity();
		if (next != null) {
			ActivityController<? extends Activity> guide = start(next);
			Activity help = guide.get();
			Gallery g = (Gallery) ((ViewGroup) help.findViewById(R.id.nav_panel)).getChildAt(0);
			for (int i = 1; i < g.getCount(); i++) {
				g.setSelection(i);
				Phone.waitFor(() -> true);
				show(help);
			}
			guide.pause().stop().destroy();
			loading.pause().resume();
		}
		Phone.waitFor(() -> loading.get().isFinishing());
		show(loading.get());
		CoolMms tabs = Robolectric.buildActivity(CoolMms.class, shadowOf(loading.get()).getNextStartedActivity()).setup().get();
		for (int i = 0; i < 5; i++) {
			TabHost.TabSpec spec = shadowOf(tabs.getTabHost()).getSpecByTag(String.valueOf(i));
			Activity tab = start(shadowOf(spec).getContentAsIntent()).get();
			System.out.println("== tab " + shadowOf(spec).getIndicatorLabel());
			show(tab);
		}
	}

	static ActivityController<? extends Activity> start(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(screen, intent).setup();
	}

	static void show(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName());
		print(activity.getWindow().getDecorView(), "  ");
	}

	static void print(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof ImageView && ((ImageView) v).getDrawable() != null) {
			System.out.println(indent + "[图片]");
		}
		if (v instanceof TextView && ((TextView) v).getText().toString().trim().length() > 0) {
			System.out.println(indent + ((TextView) v).getText().toString().trim().replace('\n', ' '));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i), indent);
			}
		}
	}
}
