package com.ixvafen.autofiller;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.ixvafen.autofiller.db.SignatureDAO;
import com.ixvafen.autofiller.db.SignatureDatabaseHelper;
import com.ixvafen.autofiller.model.AppSignature;

import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

public class SignatureBuilder
{
	/**
	 * Static package black list. Entries are compared with lowercase package names. The dynamic
	 * list from the preferences is merged in on every validity check and nothing is removed, so
	 * merged entries stay for the life of the process.
	 */
	private final static Set<String> BLACK_LIST;
	public static final String DYNAMIC_BLOCKED_SITES = "dynamic_blocked_sites";
	public static final String LAST_SIGNATURE_ID = "last_signature_id";

	static
	{
		BLACK_LIST = new TreeSet<String>();
		BLACK_LIST.add("com.google.android.googlequicksearchbox");
		BLACK_LIST.add("com.android.vending");
		BLACK_LIST.add("com.android.systemui");
		BLACK_LIST.add("com.android.settings");
		BLACK_LIST.add("com.google.android.gms");
		BLACK_LIST.add("com.android.launcher");
		BLACK_LIST.add("com.android.keyguard");
		BLACK_LIST.add("android");
		BLACK_LIST.add("com.android.dialer");
		BLACK_LIST.add("com.android.deskclock");
		BLACK_LIST.add("com.ixvafen.signature.extractor");
		BLACK_LIST.add("com.android.keyguard");
		BLACK_LIST.add("remote.zappir.free");
		BLACK_LIST.add("remote.zappir.s4");
		BLACK_LIST.add("remote.touch.squid");
		BLACK_LIST.add("remote.home.squid");
		BLACK_LIST.add("remote.home.samsung");
		BLACK_LIST.add("remote.touch.samsung");
		BLACK_LIST.add("ts.universal.remote.control");
	}
	private static final String TAG = SignatureBuilder.class.getSimpleName();
	private static SignatureDatabaseHelper dbHelper;
	private static SharedPreferences pref;

	/**
	 * Caches the default preferences of the first context passed in; later contexts reuse that
	 * instance. The public entry points call this first because reloadDynamicBlockedPackages reads
	 * the field directly.
	 */
	public static SharedPreferences getPref(Context ctx)
	{
		if (pref == null)
		{
			pref = PreferenceManager.getDefaultSharedPreferences(ctx);
		}
		return pref;
	}

	private static void initDbHelper(Context context)
	{
		if (dbHelper == null)
		{
			dbHelper = SignatureDatabaseHelper.getHelper(context, SignatureDatabaseHelper.Mode.WRITE);
		}
	}

	/**
	 * Extracts the signature of the window that triggered the event and stores it,
	 * inserting a new signature or updating an existing one.
	 * The id of the stored signature (or -1) is saved in the preferences.
	 *
	 * @param context
	 * @param event
	 */
	@TargetApi(14)
	public static void storeSignature(Context context, AccessibilityEvent event)
	{
		initDbHelper(context);

		if (event == null)
		{
			return;
		}
		// The preferences must be loaded before extractSignatureNodeInfo, which checks the package
		// against the dynamic black list held there.
		getPref(context);

		SignatureAccessibilityNodeInfo signature = extractSignatureNodeInfo(event);

		// check that we actually extracted a signature
		if (signature == null)
		{
			return;
		}

		// whether every attribute of the node tree is captured
		boolean optionalDetailed = getPref(context).getBoolean("detailed_attribute_capture", false);

		// check that it contains significant nodes
		if (! signature.containsSignificantNodes())
		{
			return;
		}

		// Stays null if generateSignature throws NameNotFoundException, which leads to -1 being
		// stored.
		Long lastSignatureId = null;

		try
		{
			AppSignature appSignature = AppSignature.generateSignature(context, signature, optionalDetailed);
			// An existing signature is updated rather than inserted again, so each signature is
			// stored at most once.
			boolean exists = SignatureDAO.signatureExists(dbHelper, appSignature);
			if (! exists)
			{
				lastSignatureId = SignatureDAO.insert(dbHelper, appSignature);
			}
			else
			{
				lastSignatureId = SignatureDAO.updateSignatureIfPossible(dbHelper, appSignature);
			}
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// no signature id, -1 is stored below
		}

		long id = (lastSignatureId == null) ? -1 : lastSignatureId;
		// commit writes synchronously, so the id is saved before this method returns.
		getPref(context).edit().putLong(LAST_SIGNATURE_ID, id).commit();
	}

	/**
	 * Wraps the root of the node tree of the event in a signature node.
	 *
	 * @param event
	 * @return the signature node or null if there is no source or the package is blocked
	 */
	private static SignatureAccessibilityNodeInfo extractSignatureNodeInfo(AccessibilityEvent event)
	{
		AccessibilityNodeInfo nodeInfo = event.getSource();
		// if nodeInfo is null then can't do anything
		if (nodeInfo == null)
		{
			return null;
		}

		// walk up to the root of the accessibility tree
		AccessibilityNodeInfo root = nodeInfo;
		// Events may come from any node, so the package and signature are always taken from the
		// tree root.
		while (root.getParent() != null)
		{
			root = root.getParent();
		}

		// Exclude blocked packages
		if (! isValidPackage(root.getPackageName()))
		{
			return null;
		}

		SignatureAccessibilityNodeInfo sNodeInfo = new SignatureAccessibilityNodeInfo(root);


		return sNodeInfo;
	}

	/**
	 * Entry point from the AutoFiller service.
	 *
	 * @param event
	 * @return the signature, or INVALID_SIGNATURE if there is none or the package is blocked
	 */
	public static SignatureAccessibilityNodeInfo getSignature(Context context, AccessibilityEvent event)
	{
		if (event == null)
		{
			return SignatureAccessibilityNodeInfo.INVALID_SIGNATURE;
		}
		// Loads the preferences before extractFromNodeInfo checks the dynamic black list.
		getPref(context);
		return extractFromNodeInfo(event);
	}

	/**
	 * Method that generates the signature from the node
	 *
	 * @param event
	 * @return
	 */
	private static SignatureAccessibilityNodeInfo extractFromNodeInfo(AccessibilityEvent event)
	{
		AccessibilityNodeInfo nodeInfo = event.getSource();
		// if nodeInfo is null then can't do anything
		if (nodeInfo == null)
		{
			return SignatureAccessibilityNodeInfo.INVALID_SIGNATURE;
		}

		// walk up to the root of the accessibility tree
		AccessibilityNodeInfo root = nodeInfo;
		while (root.getParent() != null)
		{
			root = root.getParent();
		}

		// Exclude blocked packages
		if (! isValidPackage(root.getPackageName()) )
		{
			return SignatureAccessibilityNodeInfo.INVALID_SIGNATURE;
		}

		// Wrap the root node in an object that is easier to manipulate
		SignatureAccessibilityNodeInfo sANI = new SignatureAccessibilityNodeInfo(root);
		// The complete signature has to be taken first, while the tree is still whole.
		sANI.getCompleteSignature();
		// the complete signature is computed before the node tree is reduced
		sANI.getReducedSignature(true);

		// The root is recycled only after both signatures have been built from it.
		root.recycle();

		if ( ! sANI.containsSignificantNodes())
		{
			return SignatureAccessibilityNodeInfo.INVALID_SIGNATURE;
		}
		return sANI;
	}


	public static boolean isValidPackage(Context ctx, CharSequence packageName)
	{
		getPref(ctx);
		return isValidPackage(packageName);
	}

	/**
	 * Packages in the black list (static and dynamic) are not used to extract signatures
	 *
	 * @param packageName
	 * @return
	 */
	private static boolean isValidPackage(CharSequence packageName)
	{
		reloadDynamicBlockedPackages();
		// A null package name counts as invalid; other names are lowercased before the lookup.
		return (packageName != null && ! BLACK_LIST.contains(packageName.toString().toLowerCase()));
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private static void reloadDynamicBlockedPackages()
	{
		// getStringSet needs API 11; below that only the static list is applied.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			// add the blocked packages stored in the preferences to the black list
			Set<String> dynamicBlackList = (Set<String>) pref.getStringSet(DYNAMIC_BLOCKED_SITES, new HashSet<String>());
			BLACK_LIST.addAll(dynamicBlackList);
		}
	}
}
