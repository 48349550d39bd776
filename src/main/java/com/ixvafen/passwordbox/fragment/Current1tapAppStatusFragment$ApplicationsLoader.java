/*
 * Background task that sorts installed applications into user and system lists and then shows them
 * through a new OneTapAppAdapter. doInBackground fills userApps and systemApps, which
 * onPostExecute reads afterwards, so the two lists carry state between the background and UI
 * phases. Packages the signature DAO includes go to the user list marked true; this app's own
 * package is skipped; the rest are split by system flags and marked false. An exception is logged
 * and the lists keep whatever was added before it.
 */
package com.ixvafen.passwordbox.fragment;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.view.View;

import com.ixvafen.passwordbox.tools.PBLog;
import com.ixvafen.passwordbox.ui.accessibility.OneTapAppAdapter;

import java.util.ArrayList;
import java.util.List;

class Current1tapAppStatusFragment$ApplicationsLoader extends AsyncTask<Void, Void, Void> {
        List<OneTapAppAdapter.InstalledApp> userApps;
        List<OneTapAppAdapter.InstalledApp> systemApps;
        final Current1tapAppStatusFragment fragment;

        Current1tapAppStatusFragment$ApplicationsLoader(final Current1tapAppStatusFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        protected Void doInBackground(final Void... params) {

            // Both lists are created before the try block, so onPostExecute can read them even
            // when loading throws early.
            userApps =
                    new ArrayList<OneTapAppAdapter.InstalledApp>();
            systemApps =
                    new ArrayList<OneTapAppAdapter.InstalledApp>();
            try {
                final PackageManager packageManager = fragment.getActivity().getPackageManager();
                final List<ApplicationInfo> packages = packageManager
                        .getInstalledApplications(0); // no extra flags

                fragment.overlayDao.open();
                // loop on the applications and put them in the adapter list
                for (final ApplicationInfo packageInfo : packages) {
                    // Included packages land in userApps marked true regardless of their system
                    // flags, and are tested before the own-package skip.
                    if (fragment.signatureDao.isPackageIncluded(packageInfo.packageName)) {
                        userApps.add(
                                new OneTapAppAdapter.InstalledApp(
                                        packageInfo, true,
                                        packageInfo.loadLabel(packageManager).toString()));
                    } else if (!fragment.getActivity().getApplicationContext()
                            .getApplicationInfo().packageName
                            .equals(packageInfo.packageName)) { // skip PB
                        // FLAG_SYSTEM is the bit with value 1, so the equality with 1 tests it; an
                        // updated system app also counts as system. Example: flags 0x80 gives 0x80
                        // & 1 = 0, but the updated-system test matches, so the app goes to
                        // systemApps.
                        if (((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1)
                                || (packageInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)
                                == ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) {
                            systemApps.add(
                                    new OneTapAppAdapter.InstalledApp(
                                            packageInfo, false,
                                            packageInfo.loadLabel(packageManager).toString()));
                        } else {
                            userApps.add(
                                    new OneTapAppAdapter.InstalledApp(
                                            packageInfo, false,
                                            packageInfo.loadLabel(packageManager).toString()));
                        }
                    }

                }
            } catch (Exception e) {
                // Packages processed before the failure stay in the lists and are still shown.
                PBLog.logError();
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void result) {
            try {
                fragment.loadingLayout.setVisibility(View.GONE);
                // Only an empty user list shows the empty view; system apps alone do not count, so
                // a run that found only system apps shows the empty view.
                if (userApps.size() == 0) {
                    fragment.listView.setVisibility(View.GONE);
                    fragment.emptyView.setVisibility(View.VISIBLE);
                } else {
                    fragment.emptyView.setVisibility(View.GONE);
                    fragment.listView.setVisibility(View.VISIBLE);
                    // A new adapter replaces any previous one and is also registered as the item
                    // click listener.
                    fragment.adapter = new OneTapAppAdapter(fragment.getActivity(), userApps, systemApps);
                    fragment.listView.setAdapter(fragment.adapter);
                    fragment.listView.setOnItemClickListener(fragment.adapter);
                }
                super.onPostExecute(result);
            } catch (Exception e) {
                // A failure while updating views is logged rather than thrown.
                PBLog.logError();
            }
        }

    }
