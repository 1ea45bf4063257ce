package com.cyvorix.app;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.TextView;

import com.cyvorix.app.activity.LoadWebViewActivity;
import com.cyvorix.app.activity.MainActivity;
import com.cyvorix.app.activity.home.SpaceImageDetailActivity;
import com.cyvorix.app.activity.home.model.BidCollateral;
import com.cyvorix.app.activity.myaccount.RealnameAuthenticationActivity;
import com.cyvorix.app.activity.myaccount.model.UserMessagemodel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The stage-1 screens that make no request open with their views found and filled. */
public class ScreensTest extends AppTestCase {

	private static Intent to(Class<?> screen) {
		return new Intent(RuntimeEnvironment.getApplication(), screen);
	}

	@Test
	public void safetyTabShowsTheBundledSafetyPage() throws Exception {
		updatePromptClosedToday();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.rb_safetyguarantee_toolbar).performClick();
		settle();
		android.view.View page = main.getSupportFragmentManager().findFragmentByTag("fragmentsafetyguarantee").getView();
		assertEquals("安全保障", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
		WebView web = page.findViewById(R.id.webview);
		assertEquals("file:///android_asset/safe/index.html", shadowOf(web).getLastLoadedUrl());
		assertTrue(main.getAssets().open("safe/index.html").read() > 0);
		System.out.println("== safety tab -> " + draw(main, "rules2-safety"));
	}

	@Test
	public void webPageScreenShowsItsTitleAndLoadsItsUrl() throws Exception {
		Intent intent = to(LoadWebViewActivity.class).putExtra("htmlUrl", "file:///android_asset/withdraw.html")
				.putExtra("titleName", "提现说明");
		Activity screen = Robolectric.buildActivity(LoadWebViewActivity.class, intent).setup().get();
		assertEquals("提现说明", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("file:///android_asset/withdraw.html", shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadedUrl());
		System.out.println("== web page -> " + draw(screen, "rules2-webpage"));
	}

	@Test
	public void imageViewerOpensAtTheTappedImageAndRetitlesOnPaging() throws Exception {
		ArrayList<BidCollateral> images = new ArrayList<BidCollateral>();
		for (String title : new String[] { "房产证", "车辆登记证", "借款合同" }) {
			BidCollateral image = new BidCollateral();
			image.setTitle(title);
			image.setFile_path("/upload/" + images.size() + ".jpg");
			images.add(image);
		}
		Intent intent = to(SpaceImageDetailActivity.class).putParcelableArrayListExtra("images", images).putExtra("position", 1);
		Activity screen = Robolectric.buildActivity(SpaceImageDetailActivity.class, intent).setup().get();
		TextView title = screen.findViewById(R.id.tv_title);
		ViewPager pager = screen.findViewById(R.id.viewpage_img);
		assertEquals("车辆登记证", title.getText().toString());
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		assertTrue(texts(pager).contains("2/3"));
		System.out.println("== image viewer -> " + draw(screen, "rules2-images"));
		pager.setCurrentItem(2);
		assertEquals("借款合同", title.getText().toString());
	}

	@Test
	public void realNameScreenShowsTheNameAndTheMaskedIdNumber() throws Exception {
		UserMessagemodel user = new UserMessagemodel();
		user.setRealityName("张三");
		user.setIdNumber("110101199001011234");
		Intent intent = to(RealnameAuthenticationActivity.class).putExtra("jumpBundle", 0).putExtra("mUserMessagemodel", (android.os.Parcelable) user);
		Activity screen = Robolectric.buildActivity(RealnameAuthenticationActivity.class, intent).setup().get();
		assertEquals("实名认证", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("用户名：张三", ((TextView) screen.findViewById(R.id.tv_real_name)).getText().toString());
		assertEquals("身份证号：1101************34", ((TextView) screen.findViewById(R.id.tv_id_no)).getText().toString());
		System.out.println("== real name -> " + draw(screen, "rules2-realname"));
	}
}
