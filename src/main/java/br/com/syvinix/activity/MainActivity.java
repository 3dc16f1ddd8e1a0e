/*
 * Hosts the app's navigation drawer and swaps fragments into the content frame according to
 * whether a user id is stored in the "PREF_NAME" preferences. onCreate builds the drawer with the
 * logged-out items. onPostCreate locks the drawer, shows a splash fragment on a fresh start and,
 * after a delay, calls refreshUser. refreshUser rebuilds the menu, starts or stops location
 * updates and loads the home or login screen. selectItem maps drawer positions to screens, so its
 * switches must follow the item order refreshUser builds. Animations passed to the static
 * setPendingTransition apply until the next onStop.
 */
package br.com.syvinix.activity;

import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import br.com.syvinix.SyviNixApp;
import br.com.syvinix.R;
import br.com.syvinix.adapter.DrawerAdapter;
import br.com.syvinix.fragment.HomeFragment;
import br.com.syvinix.fragment.LoginFragment;
import br.com.syvinix.fragment.SobreFragment;
import br.com.syvinix.fragment.SplashFragment;
import br.com.syvinix.fragment.TarefasFragment;
import br.com.syvinix.service.MothershipService;
import br.com.syvinix.types.DrawerItem;
import br.com.syvinix.types.OrmLiteBaseAppCompatActivity;
import br.com.syvinix.util.Constants;
import br.com.syvinix.util.DatabaseHelper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.ArrayList;

public class MainActivity extends OrmLiteBaseAppCompatActivity<DatabaseHelper> {

	/**
	 * Key in the saved-instance bundle telling a recreated activity that the splash delay already
	 * ran, so the splash is not shown again.
	 */
	private static final String	SPLASH			= "SPLASH";
	/**
	 * Static, so one setPendingTransition call affects whichever instance is created or resumed
	 * next; onStop clears it.
	 */
	private static boolean customAnimation;
	private static int	mEnterAnim;
	private static int	mExitAnim;
	private DrawerLayout	mDrawerLayout;
	private ListView		mDrawerList;
	private ActionBarDrawerToggle  mDrawerToggle;
	private DrawerAdapter	drawerAdapter;
	private ArrayList<DrawerItem>	menuItems;
	/**
	 * Becomes true when the delayed post-splash runnable starts, false again if it fails, and is
	 * saved under SPLASH.
	 */
	private boolean			splash	= false;
	/**
	 * Chooses which switch in selectItem applies; read from preferences in onPostCreate and
	 * overwritten by refreshUser.
	 */
	private boolean	hasUser;
	private SharedPreferences	preferences;
	/**
	 * 1000 ms when the splash is shown, otherwise 0; onResume posts the runnable again with this
	 * value.
	 */
	private int					delay;
	private final Handler		handler	= new Handler();
	/**
	 * The post-splash work posted in onPostCreate; removed in onPause and posted again in onResume
	 * until it has run.
	 */
	private Runnable			splashRunnable;
	private SyviNixApp		application;
	/**
	 * Created lazily by getTarefasFragment and reused on later selections.
	 */
	private TarefasFragment tarefasFragment;

	public static void setPendingTransition(int enterAnim, int exitAnim) {
		MainActivity.mEnterAnim = enterAnim;
		MainActivity.mExitAnim = exitAnim;
		customAnimation = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (SyviNixApp) getApplication();
		// Applies the transition stored by setPendingTransition to this entry.
		if (customAnimation) {
			overridePendingTransition(mEnterAnim, mExitAnim);
		}
		setContentView(R.layout.activity_main);
		preferences = getSharedPreferences("PREF_NAME", MODE_PRIVATE);

		// Without Play services the drawer is never set up; checkPlayServices has already shown
		// its dialog or finished the activity.
		if (!checkPlayServices()) {
			return;
		}

		// Logged-out menu; refreshUser clears and refills this same list, which drawerAdapter
		// displays.
		menuItems = new ArrayList<DrawerItem>();
		menuItems.add(new DrawerItem(getString(R.string.drawer_item_efetuar_login),R.drawable.ic_menu_action_login));
		menuItems.add(new DrawerItem(getString(R.string.drawer_item_sobre), R.drawable.ic_menu_action_info));
		mDrawerLayout = (DrawerLayout) findViewById(R.id.ac_main_drawer);
		mDrawerList = (ListView) findViewById(R.id.ac_main_left_drawer);
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
		drawerAdapter = new DrawerAdapter(this, menuItems);
		mDrawerList.setAdapter(drawerAdapter);
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		// Hidden while the splash shows; the delayed runnable in onPostCreate shows it again.
		getSupportActionBar().hide();
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close);
		mDrawerLayout.addDrawerListener(mDrawerToggle);
	}

	/**
	 * When using the ActionBarDrawerToggle, you must call it during onPostCreate() and onConfigurationChanged()...
	 */

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		if (checkPlayServices()) {

			mDrawerToggle.syncState();
			// Kept closed until the delayed runnable unlocks it, so the drawer cannot open over
			// the splash.
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			hasUser = preferences.getBoolean("PREF_HAS_USER", false);

			delay = 0;
			// Example: on first launch savedInstanceState is null, so the splash is shown and
			// delay is 1000; after a rotation with SPLASH saved as true, no splash is added and
			// the runnable runs with delay 0.
			if (savedInstanceState == null || !savedInstanceState.getBoolean(SPLASH, false)) {
				getFragmentManager().beginTransaction().replace(R.id.ac_main_content_frame, new SplashFragment())
						.commit();
				delay = 1000;
			}
			splashRunnable = new Runnable() {
				@Override
				public void run() {
					try {
						// Set before the work below so a state save during or after this run
						// records the splash as done.
						splash = true;
						refreshUser();
						getSupportActionBar().show();
						mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
						application.checkLocationEnabled();
						((SyviNixApp) getApplication()).checkForUpdates();
					} catch (Exception e) {
						// The splash counts as not done, so the next onResume posts this runnable
						// again and the whole sequence, including refreshUser, is retried from its
						// start.
						Log.e(MainActivity.class.getSimpleName(), "Splash", e);
						splash = false;
					}
				}
			};
			handler.postDelayed(splashRunnable, delay);
		}
		super.onPostCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		if (customAnimation) {
			overridePendingTransition(mEnterAnim, mExitAnim);
		}
		super.onResume();
		if (splashRunnable != null && !splash) {
			handler.removeCallbacks(splashRunnable);
			handler.postDelayed(splashRunnable, delay);
		}
	}

	@Override
	protected void onPause() {
		// The runnable commits fragments, so it waits while the activity is not in front.
		handler.removeCallbacks(splashRunnable);
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 9001 triggers the location check; other results are ignored.
		if (requestCode == Constants.REQUEST_LOCATION_CHECK_SETTINGS) {
			((SyviNixApp) getApplication()).checkLocationEnabled();
		}
	}

	private boolean checkPlayServices() {
		// Check that Google Play services is available
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		// If Google Play services is not available
		if (resultCode != ConnectionResult.SUCCESS) {
			// If Google Play services is a user recoverable error
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				// The dialog is not cancelable, so the user has to act on it.
				Dialog dialog = GooglePlayServicesUtil.getErrorDialog(resultCode, this, Constants.REQUEST_PLAY_SERVICES_RESOLUTION);
				dialog.setCancelable(false);
				dialog.show();
			} else {
				Log.i(MainActivity.class.getSimpleName(), "This device is not supported.");
				finish();
			}
			// Returned for both the dialog and the finish case, so callers skip their setup.
			return false;
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Pass the event to ActionBarDrawerToggle, if it returns
		// true, then it has handled the app icon touch event
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Persists whether the splash finished, read back in onPostCreate.
		outState.putBoolean(SPLASH, splash);
		super.onSaveInstanceState(outState);
	}

	private class DrawerItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			selectItem(position);
		}
	}

	@Override
	protected void onStop() {
		// Cleared so later starts use default transitions unless setPendingTransition is called
		// again.
		customAnimation = false;
		super.onStop();
	}

	/**
	 * Positions mirror refreshUser's menu: with a user 0 Inicio, 1 Tarefas, 2 Mensagens, 3 Sobre;
	 * without, 0 login and 1 Sobre. Position 2 with a user opens MessagesActivity and returns
	 * without closing the drawer or changing the checked item; unknown positions only close the
	 * drawer.
	 */
	private void selectItem(int position) {
		Fragment fragment = null;
		if (hasUser) {
			switch (position) {
				case 0:
					fragment = new HomeFragment();
					break;
				case 1:
					// The cached instance is reused rather than recreated, unlike Home and Sobre.
					fragment = getTarefasFragment();
					break;
				case 2:
					startActivity(new Intent(this, MessagesActivity.class));
					return;
				case 3:
					fragment = new SobreFragment();
					break;
				default:
					break;
			}
		} else {
			switch (position) {
				case 0:
					fragment = new LoginFragment();
					break;
				case 1:
					fragment = new SobreFragment();
					break;
				default:
					break;
			}
		}
		if(fragment != null) {
			FragmentManager fragmentManager = getFragmentManager();
			fragmentManager.beginTransaction().replace(R.id.ac_main_content_frame, fragment).commit();
			mDrawerList.setItemChecked(position, true);
		}
		mDrawerLayout.closeDrawer(mDrawerList);
	}

	/**
	 * Rebuilds the drawer from the stored user id, switches location tracking on or off and
	 * replaces the content frame. Every call clears menuItems first, so repeated calls never
	 * duplicate entries.
	 */
	public void refreshUser() {
		menuItems.clear();
		final String userId = preferences.getString("PREF_USER_ID", null);
		// Defaults to 0 when no interval is stored; passed unchanged to startLocationUpdates.
		Integer updateInterval = preferences.getInt("PREF_UPDATE_INTERVAL", 0);
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		if (userId == null) {
			menuItems.add(new DrawerItem(getString(R.string.drawer_item_efetuar_login),R.drawable.ic_menu_action_login));
			menuItems.add(new DrawerItem(getString(R.string.drawer_item_sobre),R.drawable.ic_menu_action_info));
			hasUser = false;
			// Logged out: tracking stops and the login screen is shown.
			application.stopLocationUpdates();
			transaction.replace(R.id.ac_main_content_frame, new LoginFragment()).commit();
		} else {
			menuItems.add(new DrawerItem(getString(R.string.drawer_item_inicio), R.drawable.ic_menu_action_account));
			menuItems.add(new DrawerItem(getString(R.string.drawer_item_tarefas), R.drawable.ic_menu_action_tarefas));
			menuItems.add(new DrawerItem("Mensagens", R.drawable.ic_menu_action_notification));
			menuItems.add(new DrawerItem(getString(R.string.drawer_item_sobre), R.drawable.ic_menu_action_info));
			hasUser = true;
			application.startLocationUpdates(updateInterval);
			// Starts MothershipService with action "ACTION_SYNC" each time a user is found.
			startService(new Intent("ACTION_SYNC", null, MainActivity.this, MothershipService.class));
			transaction.replace(R.id.ac_main_content_frame, new HomeFragment()).commit();
		}
		// The adapter holds menuItems, so this redraws the rebuilt list.
		drawerAdapter.notifyDataSetChanged();
		// Checks position 0, which matches the login or home screen just loaded in either branch.
		mDrawerList.setItemChecked(0, true);
	}

	/**
	 * The first call creates the fragment; every later call returns that same instance.
	 */
	public TarefasFragment getTarefasFragment(){
	    if(this.tarefasFragment == null){
            this.tarefasFragment = new TarefasFragment();
        }
        return this.tarefasFragment;
    }
}
