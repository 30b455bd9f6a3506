package org.renbenex.medtracker.navigation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.daniel.lupianez.casares.PopoverView;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONObject;
import org.renbenex.auth.activity.MTAuthBaseActivity;
import org.renbenex.auth.activity.MTAuthRenbeNexLoginActivity;
import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.auth.route.MTAuthRouter;
import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.activity.MTBaseActivity.ActivityResultCallback;
import org.renbenex.medtracker.activity.MTBaseActivity.ActivityValueCallback;
import org.renbenex.medtracker.activity.MTWebViewActivity;
import org.renbenex.medtracker.activity.container.MTBaseContainerActivity;
import org.renbenex.medtracker.activity.fragment.MTAboutFragment;
import org.renbenex.medtracker.activity.fragment.MTFragment;
import org.renbenex.medtracker.activity.fragment.MTWebViewFragment;
import org.renbenex.medtracker.activity.icons.MTLegendActivity;
import org.renbenex.medtracker.analytics.MTEasyTracker;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.model.modules.MTModule;
import org.renbenex.medtracker.sponsor.MTSponsor;
import org.renbenex.medtracker.util.MTValues;

/**
 * Opens the app's screens. Screens are fragments shown in the main container, activities, web
 * pages or dialogs. Modules (menu items, tabs, widgets, push messages) name a screen by a path:
 * the app registers a handler for each path, or a named navigation.
 */
public class MTNavigation {

	/**
	 * Opens the screen of one module path (see registerInternalAppPathHandler).
	 */
	public interface ModuleInternalAppPathHandler {
		void handlePathAction();
	}

	/**
	 * A named navigation; navigate(String) takes the module's "params" value.
	 */
	public interface MTNavigationModel {
		void navigate();

		void navigate(String navigateParams);
	}

	/** The generic editor of a day's data, of the data entry screens. */
	private static final String DATA_ENTRY_ACTIVITY = "org.renbenex.medtracker.activity.data.MTDataEntryActivity";
	/** The picker of a calendar legend icon's data field. */
	private static final String LEGEND_CATEGORY_PICK_ACTIVITY = "org.renbenex.medtracker.activity.icons.MTLegendCategoryPickActivity";

	private static final String HOME_PATH = "home";
	private static final String DEVICES_ENDPOINT = "/devices";
	private static final String SPONSORS_ENDPOINT = "/sponsors/";

	private static final Map<String, ModuleInternalAppPathHandler> sPathHandlers = new HashMap<String, ModuleInternalAppPathHandler>();
	private static final Map<String, MTNavigationModel> sNavigations = new HashMap<String, MTNavigationModel>();

	private static final LinkedList<AlertDialog> sDialogQueue = new LinkedList<AlertDialog>();
	private static AlertDialog sShowingDialog;

	/** The module whose path is being opened, while navigateWithModule runs. */
	private static MTModule sNavigatingModule;

	private static PopoverView sPopover;
	private static MTBaseContainerActivity sPopoverActivity;

	/*
	 * Modules
	 */

	public static void registerInternalAppPathHandler(String path, ModuleInternalAppPathHandler handler) {
		synchronized (sPathHandlers) {
			sPathHandlers.put(path, handler);
		}
	}

	public static void registerNavigation(String name, MTNavigationModel navigation) {
		synchronized (sNavigations) {
			sNavigations.put(name, navigation);
		}
	}

	/**
	 * Opens the module's screen: a web module opens its "url"; any other runs the handler or the
	 * named navigation registered for its "path" (with its "params" when given). Dynamic menu
	 * modules open nothing themselves.
	 */
	public static void navigateWithModule(Context context, MTModule module, boolean comeFromDashboard) {
		if (module == null) {
			return;
		}
		MTDebug.breadCrumb("Module " + module.getID() + (comeFromDashboard ? " from the dashboard" : " from a menu"));
		JSONObject parameters = module.getParameters();
		switch (module.getModuleType()) {
			case WEB:
				if (context instanceof Activity) {
					openTip((Activity) context, parameters.optString("url"), module.getName());
				}
				break;
			case DYNAMIC_MENU:
				MTDebug.log("Dynamic menu module " + module.getID() + " has no screen of its own");
				break;
			default:
				String path = parameters.optString("path");
				sNavigatingModule = module;
				try {
					if (!navigateToPath(path, parameters.isNull("params") ? null : parameters.optString("params"))) {
						MTDebug.log("No screen registered for module path " + path);
					}
				} finally {
					sNavigatingModule = null;
				}
				break;
		}
	}

	/**
	 * The module whose screen is being opened, or null when a screen is opened otherwise (the
	 * tab bar highlights the tab of that module).
	 */
	public static MTModule getNavigatingModule() {
		return sNavigatingModule;
	}

	/**
	 * Runs the handler, else the named navigation, registered for the path. Returns whether one
	 * ran.
	 */
	private static boolean navigateToPath(String path, String params) {
		ModuleInternalAppPathHandler handler;
		synchronized (sPathHandlers) {
			handler = sPathHandlers.get(path);
		}
		if (handler != null) {
			handler.handlePathAction();
			return true;
		}
		MTNavigationModel navigation;
		synchronized (sNavigations) {
			navigation = sNavigations.get(path);
		}
		if (navigation != null) {
			if (params == null) {
				navigation.navigate();
			} else {
				navigation.navigate(params);
			}
			return true;
		}
		return false;
	}

	/**
	 * Opens the home screen through the "home" path. Returns false when the app registered none.
	 */
	public static boolean navigateHome(Activity activity, String sectionTitle) {
		MTDebug.breadCrumb("Navigate home (" + sectionTitle + ")");
		return navigateToPath(HOME_PATH, null);
	}

	/*
	 * Fragments
	 */

	public static void navigateToFragment(Activity activity, MTFragment fragment, int titleResId, boolean isRoot) {
		navigateToFragment(activity, fragment, activity.getString(titleResId), null, isRoot);
	}

	public static void navigateToFragment(Activity activity, MTFragment fragment, String title, boolean isRoot) {
		navigateToFragment(activity, fragment, title, null, isRoot);
	}

	/**
	 * Shows the fragment with its title. In the main container it replaces the screen; isRoot
	 * marks a top-level screen, from which back closes the app (from others it goes home).
	 * Over any other activity it opens on top, and back removes it. The section title (the
	 * menu path), or else the title, is tracked as the screen view.
	 */
	public static void navigateToFragment(Activity activity, MTFragment fragment, String title,
			String sectionTitle, boolean isRoot) {
		if (activity == null || fragment == null) {
			return;
		}
		dismissPopover(activity);
		fragment.setTitle(title);
		if (activity instanceof MTBaseContainerActivity) {
			((MTBaseContainerActivity) activity).setFragment(fragment, isRoot);
		} else if (activity instanceof FragmentActivity) {
			((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, fragment).addToBackStack(null).commit();
		} else {
			MTDebug.log("Cannot show " + fragment.getClass().getSimpleName() + " in " + activity);
			return;
		}
		MTEasyTracker.sendScreenView(sectionTitle != null ? sectionTitle : title);
	}

	public static void registerPopOver(PopoverView popoverView, MTBaseContainerActivity activity) {
		sPopover = popoverView;
		sPopoverActivity = activity;
	}

	/**
	 * A popover left open over the activity is closed when its screen changes.
	 */
	private static void dismissPopover(Activity activity) {
		if (sPopover != null && sPopoverActivity == activity) {
			if (sPopover.isAttachedToWindow()) {
				sPopover.dissmissPopover(false);
			}
			sPopover = null;
			sPopoverActivity = null;
		}
	}

	public static void showAbout(MTBaseContainerActivity activity) {
		navigateToFragment(activity, new MTAboutFragment(), MTValues.getString(R.string.Settings_About), false);
	}

	/**
	 * The device and app connections page of the account's domain, in the web view.
	 */
	public static void showManageDevice(Activity activity) {
		String url = "https://" + getAccountHostname() + DEVICES_ENDPOINT;
		String title = MTValues.getString(R.string.Android_Category_Connect_Apps_amp_Devices);
		MTWebViewFragment fragment = new MTWebViewFragment(MTWebViewFragment.MTWebViewType.Devices);
		fragment.setURL(url);
		navigateToFragment(activity, fragment, title, false);
	}

	/**
	 * Opens a page of the account's domain (an end point such as a community forum) in the web
	 * view, as a screen of the main container.
	 */
	public static void navigateToURL(Activity activity, String endPoint, String title, boolean isRoot) {
		String url = "https://" + getAccountHostname() + (endPoint.startsWith("/") ? "" : "/") + endPoint;
		MTWebViewFragment fragment = new MTWebViewFragment(MTWebViewFragment.MTWebViewType.Communities);
		fragment.setURL(url);
		navigateToFragment(activity, fragment, title, isRoot);
	}

	/**
	 * The sponsor's page on the account's domain; "via" tells the page where the user came from.
	 */
	public static void showSponsor(MTBaseActivity activity, MTSponsor sponsor, String via) {
		String endPoint = SPONSORS_ENDPOINT + Uri.encode(sponsor.getName()) + "?via=" + Uri.encode(via);
		activity.startActivity(MTWebViewActivity.getWebViewActivityIntentForEndPoint(activity, endPoint,
				sponsor.getName()));
	}

	private static String getAccountHostname() {
		return MTAccountManager.getInstance().getAccount().getDomain().getHostname();
	}

	/*
	 * Health data editors
	 */

	/**
	 * The editor of a field: the app's activity for the action "<package>.healthdata.<key>" (the
	 * field id in lower case, spaces as underscores; "progress" for the progress charts), or the
	 * generic day editor limited to that field when the app declares none.
	 */
	public static Intent getIntentForHealthData(String fieldId) {
		Context context = MTApp.getContext();
		String packageName = context.getPackageName();
		Intent intent = new Intent(packageName + ".healthdata." + fieldId.trim().toLowerCase().replace(' ', '_'));
		intent.setPackage(packageName);
		if (context.getPackageManager().resolveActivity(intent, 0) == null) {
			intent = new Intent();
			intent.setClassName(context, DATA_ENTRY_ACTIVITY);
			intent.putExtra("field_id", fieldId);
		}
		return intent;
	}

	public static void navigateToActivity(Activity activity, Intent intent) {
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			MTDebug.log("No activity for " + intent);
		}
	}

	public static void editHealthData(Activity activity, String fieldId) {
		editHealthData(activity, fieldId, null, null, null);
	}

	public static void editHealthData(Activity activity, String fieldId, Date date) {
		editHealthData(activity, fieldId, date, null, null);
	}

	public static void editHealthData(Activity activity, String fieldId, ActivityResultCallback resultCallback,
			ActivityValueCallback valueCallback) {
		editHealthData(activity, fieldId, null, resultCallback, valueCallback);
	}

	/**
	 * Opens the field's editor for the date (now when null). On a successful result the value
	 * callback gets the "value" the editor returned; the result callback gets every result.
	 */
	public static void editHealthData(Activity activity, String fieldId, Date date,
			ActivityResultCallback resultCallback, ActivityValueCallback valueCallback) {
		Intent intent = getIntentForHealthData(fieldId);
		intent.putExtra("date", (date != null ? date : new Date()).getTime());
		intent.putExtra("title", fieldId);
		start(activity, intent, resultCallback, valueCallback);
	}

	/**
	 * The day editor showing one section (or field) of the data definitions for the date.
	 */
	public static void editHealthData(Activity activity, Date date, String section) {
		Intent intent = new Intent();
		intent.setClassName(activity, DATA_ENTRY_ACTIVITY);
		intent.putExtra("date", (date != null ? date : new Date()).getTime());
		intent.putExtra("field_id", section);
		start(activity, intent, null, null);
	}

	/**
	 * The day editor with every section, for today.
	 */
	public static void showDayDetails(MTBaseActivity activity, ActivityResultCallback resultCallback) {
		Intent intent = new Intent();
		intent.setClassName(activity, DATA_ENTRY_ACTIVITY);
		intent.putExtra("date", new Date().getTime());
		start(activity, intent, resultCallback, null);
	}

	private static void start(Activity activity, Intent intent, final ActivityResultCallback resultCallback,
			final ActivityValueCallback valueCallback) {
		if (activity instanceof MTBaseActivity && (resultCallback != null || valueCallback != null)) {
			((MTBaseActivity) activity).startActivityForResult(intent, new ActivityResultCallback() {
				@Override
				public void onResult(int resultCode, Intent data) {
					if (resultCallback != null) {
						resultCallback.onResult(resultCode, data);
					}
					if (valueCallback != null && resultCode == Activity.RESULT_OK && data != null
							&& data.hasExtra("value")) {
						valueCallback.onResult(data.getFloatExtra("value", 0));
					}
				}
			});
		} else {
			navigateToActivity(activity, intent);
		}
	}

	public static void showLegendCategories(MTLegendActivity activity, String iconNumber) {
		Intent intent = new Intent();
		intent.setClassName(activity, LEGEND_CATEGORY_PICK_ACTIVITY);
		intent.putExtra("icon_number", iconNumber);
		navigateToActivity(activity, intent);
	}

	/*
	 * Web pages, files and other apps
	 */

	/**
	 * Opens a full URL (a tip's link) in the web view; an empty URL opens nothing.
	 */
	public static void openTip(Activity activity, String url, String title) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		navigateToActivity(activity, MTWebViewActivity.getWebViewActivityIntentForURL(activity, url, title));
	}

	public static void openPDFFile(Activity activity, Uri pdfUri) {
		if (pdfUri == null) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(pdfUri, "application/pdf");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, MTValues.getString(R.string.mt_no_pdf_viewer), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Opens the installed app, or its store page.
	 */
	public static void navigateApp(Activity activity, String packageName) {
		Intent launch = activity.getPackageManager().getLaunchIntentForPackage(packageName);
		if (launch != null) {
			activity.startActivity(launch);
		} else {
			openStore(activity, packageName);
		}
	}

	/**
	 * Opens the other app's own login ("<package>.authentication") for a result, or its store page
	 * when it is not installed.
	 */
	public static void navigateAppLogin(Activity activity, String packageName, ActivityResultCallback callback) {
		Intent intent = new Intent(packageName + ".authentication");
		intent.setPackage(packageName);
		if (activity.getPackageManager().resolveActivity(intent, 0) != null && activity instanceof MTBaseActivity) {
			((MTBaseActivity) activity).startActivityForResult(intent, callback);
		} else {
			navigateApp(activity, packageName);
		}
	}

	/**
	 * Back on the RenbeNex login after the partner login: a user now signed in is done, so the
	 * login closes with success; otherwise the login stays for the user to sign in.
	 */
	public static void navigateToRenbenexLogin(MTAuthRenbeNexLoginActivity activity) {
		if (MTAccountManager.getInstance().isLoggedIn()
				&& !MTAccountManager.getInstance().getAccount().getUser().isAnonymous()) {
			activity.finishWithSuccessResult();
		}
	}

	public static void openStore(Activity activity, String packageName) {
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
		} catch (ActivityNotFoundException e) {
			navigateToActivity(activity, new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
		}
	}

	/**
	 * Lets the user pick an app to share this app with; the body is HTML.
	 */
	public static void shareApp(Activity activity, String body) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/html");
		intent.putExtra(Intent.EXTRA_SUBJECT, MTValues.getAppName());
		intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body));
		navigateToActivity(activity, Intent.createChooser(intent, MTValues.getString(R.string.mt_share_app_title)));
	}

	/*
	 * Dialogs
	 */

	/**
	 * Shows the dialog once the dialogs queued before it have closed.
	 */
	public static void queueDialogForPrompting(AlertDialog dialog) {
		if (dialog == null) {
			return;
		}
		synchronized (sDialogQueue) {
			sDialogQueue.add(dialog);
		}
		showNextDialog();
	}

	private static void showNextDialog() {
		synchronized (sDialogQueue) {
			if (sShowingDialog != null && sShowingDialog.isShowing() && !isScreenGone(sShowingDialog)) {
				return;
			}
			sShowingDialog = null;
			while (!sDialogQueue.isEmpty()) {
				final AlertDialog dialog = sDialogQueue.poll();
				if (isScreenGone(dialog)) {
					continue;
				}
				try {
					// Watching the window, not a dismiss listener, keeps the dialog's own listener.
					dialog.getWindow().getDecorView().addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
						@Override
						public void onViewAttachedToWindow(View v) {
						}

						@Override
						public void onViewDetachedFromWindow(View v) {
							v.removeOnAttachStateChangeListener(this);
							// The dialog still counts as showing while its window is taken away,
							// so the next one is shown once the dismissal is over.
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									showNextDialog();
								}
							});
						}
					});
					dialog.show();
					sShowingDialog = dialog;
					return;
				} catch (RuntimeException e) {
					// The dialog's screen is gone; the next one is tried.
					MTDebug.log("Could not show a queued dialog: " + e);
				}
			}
		}
	}

	/**
	 * A dialog whose screen has finished, or that an earlier start of the app left (its screen
	 * belongs to another application instance), neither holds the queue back nor is shown.
	 */
	private static boolean isScreenGone(AlertDialog dialog) {
		// A dialog built on an activity has no owner set; its screen is the activity its context wraps.
		Activity owner = dialog.getOwnerActivity();
		Context context = dialog.getContext();
		while (owner == null && context instanceof ContextWrapper) {
			if (context instanceof Activity) {
				owner = (Activity) context;
			} else {
				context = ((ContextWrapper) context).getBaseContext();
			}
		}
		return owner != null && (owner.isFinishing() || owner.isDestroyed()
				|| owner.getApplication() != MTApp.getInstance());
	}

	/**
	 * A message with one button on the current screen; the listener is told when it is tapped.
	 */
	public static void prompt(String title, String message, String buttonText, final View.OnClickListener listener) {
		Activity activity = MTApp.getCurrentActivity();
		if (activity == null) {
			return;
		}
		AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
				.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (listener != null) {
							listener.onClick(((AlertDialog) dialog).getButton(which));
						}
					}
				}).create();
		queueDialogForPrompting(dialog);
	}

	/**
	 * Asks the user to rate the app; "rate" opens its store page.
	 */
	public static void promptLoveThisApp(final Activity activity) {
		AlertDialog dialog = new AlertDialog.Builder(activity)
				.setTitle(MTValues.getString(R.string.mt_rate_app_title))
				.setMessage(MTValues.getString(R.string.mt_rate_app_message))
				.setPositiveButton(MTValues.getString(R.string.mt_rate_app_rate), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						openStore(activity, activity.getPackageName());
					}
				})
				.setNegativeButton(MTValues.getString(R.string.mt_rate_app_later), null)
				.create();
		queueDialogForPrompting(dialog);
	}

	/**
	 * Asks the user to create an account; "sign up" opens the sign-up screen.
	 */
	public static void promptCreateAccount(final FragmentActivity activity) {
		AlertDialog dialog = new AlertDialog.Builder(activity)
				.setTitle(MTValues.getString(R.string.mt_create_account_title))
				.setMessage(MTValues.getString(R.string.mt_create_account_message))
				.setPositiveButton(MTValues.getString(R.string.mt_create_account_sign_up), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						MTAuthRouter.fireSignUpIntent(activity, MTAuthBaseActivity.MTAuthenticationTrigger.viaOther, null);
					}
				})
				.setNegativeButton(MTValues.getString(R.string.mt_create_account_later), null)
				.create();
		queueDialogForPrompting(dialog);
	}
}
