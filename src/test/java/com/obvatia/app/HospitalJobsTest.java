/*
 * Robolectric tests that drive the hospitals tab of ContentActivity, the ListNearHospitals list,
 * HospitalDetailActivity and DoctorInfoActivity, and compare what each screen draws with the same
 * data fetched again through app(). hospitalTab logs a new user in, starts the main screen and
 * calls search, which taps the tab and waits for background tasks, so every test begins with
 * results already shown. nothingNearAndNoDoctors calls search a second time to run another lookup.
 * The text, markers and rows helpers only read views. The expected counts rest on the server's
 * data: 22 hospitals near the default location, served 20 to a page.
 */
package com.obvatia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.obvatia.app.activity.ContentActivity;
import com.obvatia.app.activity.DoctorInfoActivity;
import com.obvatia.app.activity.HospitalDetailActivity;
import com.obvatia.app.activity.ListNearHospitals;
import com.obvatia.app.activity.R;
import com.obvatia.app.data.Doctors;
import com.obvatia.app.data.HospitalDetail;
import com.obvatia.app.data.HospitalInfo;
import com.obvatia.app.util.JsonUtil;
import com.obvatia.app.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Hospitals nearby: the map, the list, a hospital and its doctors. */
public class HospitalJobsTest extends AppTest {

	/** The main screen, logged in, on the hospitals tab once its searches (on start, on the tap) have ended. */
	private static ContentActivity hospitalTab() throws Exception {
		loginNewUser();
		app().isFristRun(); // not the first run: no guide
		ContentActivity content = start(ContentActivity.class);
		search(content);
		return content;
	}

	/** Taps the hospitals tab (again: a new search) and waits for the search to end. */
	private static void search(ContentActivity content) {
		// The indicator's first child holds the tab views in order, and child 3 is the hospitals
		// tab. Tapping it again starts a fresh search, which is how a changed location takes
		// effect.
		click(((ViewGroup) ((ViewGroup) content.findViewById(R.id.main_tab_indicator)).getChildAt(0)).getChildAt(3));
		waitTasks();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Searching from the window's decor view reaches every view the window holds, not only the
	 * content view.
	 */
	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** The markers on the map stand-in: its ImageView children, each tagged with its Marker. */
	private static List<View> markers(MapView map) {
		List<View> markers = new ArrayList<View>();
		for (int i = 0; i < map.getChildCount(); i++) {
			// Both checks are needed because the map holds other children too, such as the opened
			// info window whose text views are later found through the map. Only tagged image
			// views count, so the list size equals the number of hospitals.
			if (map.getChildAt(i) instanceof ImageView && map.getChildAt(i).getTag() instanceof Marker) {
				markers.add(map.getChildAt(i));
			}
		}
		return markers;
	}

	/** Each data row of a list, drawn by its adapter (header rows of a PullToRefresh list left out). */
	private static List<View> rows(AdapterView<?> list) {
		Adapter adapter = list.getAdapter();
		// A ListView here is the refreshable view of a PullToRefreshListView, with one header at
		// position 0 and one footer at the end, so one entry is skipped at each end. Any other
		// AdapterView, like the doctors list, has neither. With 22 entries the loop takes
		// positions 1 to 20, which is 20 rows.
		int skip = list instanceof ListView ? 1 : 0;
		List<View> rows = new ArrayList<View>();
		for (int p = skip; p < adapter.getCount() - skip; p++) {
			// A null convertView makes the adapter build a fresh row for every position, so rows
			// not laid out on screen are checked too.
			rows.add(adapter.getView(p, null, list));
		}
		return rows;
	}

	@Test
	public void mapMarkersCallAndDetail() throws Exception {
		ContentActivity content = hospitalTab();
		// Page 1 of the hospitals, fetched again to compare against the screen; its first entry is
		// taken below as the nearest.
		List<HospitalInfo> near = app().getHospitals(1, 0).getData();
		assertEquals(22, near.size());
		assertEquals("附近有22家医院", text(content, R.id.hos_main_tip));
		MapView map = (MapView) content.findViewById(R.id.bmapsView);
		List<View> markers = markers(map);
		assertEquals(near.size(), markers.size());

		HospitalInfo nearest = near.get(0);
		View mark = null;
		for (View view : markers) {
			Marker marker = (Marker) view.getTag();
			// Each marker carries its hospital as JSON under "info" in its extra info bundle. Its
			// position must equal that hospital's getWeidu as latitude and getJingdu as longitude.
			HospitalInfo info = JsonUtil.parse(marker.getExtraInfo().getString("info"), HospitalInfo.class);
			assertEquals(info.getWeidu(), marker.getPosition().latitude, 1e-9);
			assertEquals(info.getJingdu(), marker.getPosition().longitude, 1e-9);
			// Keeps the marker whose getYiyuanbh matches the first hospital. If none matches, mark
			// stays null and the click fails.
			mark = info.getYiyuanbh().equals(nearest.getYiyuanbh()) ? view : mark;
		}
		click(mark); // the info window opens
		assertEquals(nearest.getYiyuanmc(), text(map, R.id.locationName));
		assertEquals(nearest.getYiyuandj(), text(map, R.id.locationTips));

		click(map.findViewById(R.id.phone_icon));
		// The phone icon only asks first, and the call starts after the positive button. idle runs
		// the work that click posts before the started activity is read.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定拨打医院电话?", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent call = shadowOf(content).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + nearest.getLianxidh(), call.getDataString());

		click((View) map.findViewById(R.id.locationName).getParent().getParent()); // the info window itself
		// next builds the activity the click started. Its name is filled in later, hence the wait
		// before comparing.
		HospitalDetailActivity detail = (HospitalDetailActivity) next(content);
		waitUntil(() -> text(detail, R.id.hos_new_name).length() > 0);
		assertEquals(nearest.getYiyuanmc(), text(detail, R.id.hos_new_name));
	}

	@Test
	public void listDetailAndDoctor() throws Exception {
		ContentActivity content = hospitalTab();
		click(content, R.id.rightTextView); // 附近
		ListNearHospitals nearby = (ListNearHospitals) next(content);
		ListView list = ((PullToRefreshListView) nearby.findViewById(R.id.hosptialList)).getRefreshableView();
		// More than 2 entries means at least one hospital row beyond the header and footer.
		waitUntil(() -> list.getAdapter().getCount() > 2);
		List<HospitalInfo> page1 = app().getHospitals(1, 1).getData();
		List<View> rows = rows(list);
		assertEquals(20, rows.size());
		for (int i = 0; i < rows.size(); i++) {
			assertEquals(page1.get(i).getYiyuanmc(), text(rows.get(i), R.id.hos_name));
			assertEquals(page1.get(i).getYiyuandj(), text(rows.get(i), R.id.hos_level));
			String km = text(rows.get(i), R.id.hos_distance);
			assertTrue(km, km.endsWith("公里"));
			// getJuli divided by 1000 must agree with the shown number to within 0.05, which
			// allows a one-decimal display. For example, a getJuli of 1234 shown as "1.2公里" is
			// 0.034 off.
			assertEquals(page1.get(i).getJuli() / 1000, Double.parseDouble(km.replace("公里", "")), 0.05);
			// A getShifoutj of 0 hides the icon as INVISIBLE, keeping its space; any other value
			// shows it.
			assertEquals(page1.get(i).getShifoutj() == 0 ? View.INVISIBLE : View.VISIBLE,
					rows.get(i).findViewById(R.id.hos_icon).getVisibility());
		}

		HospitalInfo first = page1.get(0);
		// Position 1 is the first hospital, since position 0 is the list header.
		clickRow(list, 1);
		HospitalDetailActivity detail = (HospitalDetailActivity) next(nearby);
		AdapterView<?> doctors = (AdapterView<?>) detail.findViewById(R.id.hosptial_doctor_list);
		waitUntil(() -> doctors.getAdapter().getCount() > 0);
		HospitalDetail hospital = app().getHospitalDetail(first.getYiyuanbh()).getData();
		assertEquals(hospital.getYiyuanmc(), text(detail, R.id.hos_new_name));
		// The introduction is drawn after nine leading spaces.
		assertEquals("         " + hospital.getYiyuanjj(), text(detail, R.id.hos_mc_level));
		ImageView logo = (ImageView) detail.findViewById(R.id.hos_new_icon);
		waitUntil(() -> logo.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth() == 120); // the hospital's picture, no placeholder
		// on the 320 x 470 screen the logo leaves room for the name, some introduction, 医生 and the doctors row
		waitUntil(() -> logo.getHeight() == 320 * 50 / 120 && detail.findViewById(R.id.hos_mc_level).getHeight() > 0);
		List<Doctors> staff = app().getDoctorsList(first.getYiyuanbh()).getData();
		List<View> cells = rows(doctors);
		assertEquals(staff.size(), cells.size());
		for (int i = 0; i < staff.size(); i++) {
			assertEquals(staff.get(i).getYishengmc(), text(cells.get(i), R.id.hos_doc_name));
		}
		// list_tip stays GONE while there are doctors; the last test checks the opposite case.
		assertEquals(View.GONE, detail.findViewById(R.id.list_tip).getVisibility());

		// The doctors view has no header, so position 1 is staff.get(1), the second doctor.
		clickRow(doctors, 1);
		DoctorInfoActivity info = (DoctorInfoActivity) next(detail);
		Doctors doctor = staff.get(1);
		assertEquals(doctor.getYishengmc(), text(info, R.id.doctor_info_name));
		assertEquals(doctor.getYishengzc(), text(info, R.id.doctor_info_zc));
		assertEquals(hospital.getYiyuanmc(), text(info, R.id.doctor_info_yymc));
		assertEquals(doctor.getJianjie(), text(info, R.id.doctor_info_jj));
		assertEquals(doctor.getShanchang(), text(info, R.id.doctor_info_sc));
		assertEquals(doctor.getSuoshuks(), text(info, R.id.doctor_info_ssks));
	}

	@Test
	public void listPagesNearestFirst() throws Exception {
		loginNewUser();
		ListNearHospitals blind = start(ListNearHospitals.class); // not located yet: nothing to ask, an empty list
		waitTasks();
		// Two entries are the header and footer alone: with no location there are no rows.
		assertEquals(2, ((PullToRefreshListView) blind.findViewById(R.id.hosptialList)).getRefreshableView().getAdapter().getCount());
		app().setLocation(new LatLng(39.915, 116.404));
		ListNearHospitals nearby = start(ListNearHospitals.class);
		PullToRefreshListView widget = (PullToRefreshListView) nearby.findViewById(R.id.hosptialList);
		ListView list = widget.getRefreshableView();
		// 22 entries are the 20 rows of page 1 plus header and footer. The pull-up below adds page
		// 2's last 2 hospitals, for 24.
		waitUntil(() -> list.getAdapter().getCount() == 22);
		pull(widget, false);
		waitUntil(() -> list.getAdapter().getCount() == 24);
		double last = 0;
		// Distances must never decrease across both pages, so page 2 carries on where page 1 ends.
		for (View row : rows(list)) { // both pages, nearest first
			double km = Double.parseDouble(text(row, R.id.hos_distance).replace("公里", ""));
			assertTrue(km >= last);
			last = km;
		}
		// A pull-down drops back to page 1 alone.
		pull(widget, true);
		waitUntil(() -> list.getAdapter().getCount() == 22);
		assertEquals(View.GONE, nearby.findViewById(R.id.hospitals_tip).getVisibility());
		// The helper runs a pull-up the server refuses, then another. Ending on 24 entries shows
		// that page 2 was loaded and no later page: the refused pull did not move the page number
		// on.
		refusedPullUpThenNext(widget, () -> pull(widget, false), () -> list.getAdapter().getCount());
		assertEquals(24, list.getAdapter().getCount());
	}

	@Test
	public void nothingNearAndNoDoctors() throws Exception {
		ContentActivity content = hospitalTab(); // hospitals near the default location, then none at the next search
		// The properties are set only around the second search and cleared in finally, so later
		// tests never inherit them even if search throws.
		System.setProperty("location.latitude", "31.23");
		System.setProperty("location.longitude", "121.47");
		try {
			search(content);
		} finally {
			System.clearProperty("location.latitude");
			System.clearProperty("location.longitude");
		}
		assertEquals("附近没有医院", text(content, R.id.hos_main_tip));
		assertEquals(0, markers((MapView) content.findViewById(R.id.bmapsView)).size());
		click(content, R.id.rightTextView); // 附近
		// With nothing near, the nearby button only shows a toast and starts no list screen.
		assertEquals("附近没有医院", toast());
		assertNull(shadowOf(content).getNextStartedActivity());

		app().setLocation(new LatLng(39.915, 116.404));
		HospitalInfo lone = null;
		// Keeps the last hospital whose doctor list is empty. The test needs at least one such
		// hospital, or lone stays null.
		for (HospitalInfo h : app().getHospitals(1, 0).getData()) {
			lone = app().getDoctorsList(h.getYiyuanbh()).getData().isEmpty() ? h : lone;
		}
		// The detail screen takes the hospital as JSON in the "yiyuan" extra.
		HospitalDetailActivity detail = start(HospitalDetailActivity.class,
				new Intent(content, HospitalDetailActivity.class).putExtra("yiyuan", JsonUtil.format(lone)));
		// With no doctors, list_tip turns VISIBLE and the doctors adapter stays empty.
		waitUntil(() -> detail.findViewById(R.id.list_tip).getVisibility() == View.VISIBLE);
		assertEquals(lone.getYiyuanmc(), text(detail, R.id.hos_new_name));
		assertEquals(0, ((AdapterView<?>) detail.findViewById(R.id.hosptial_doctor_list)).getAdapter().getCount());
	}
}
