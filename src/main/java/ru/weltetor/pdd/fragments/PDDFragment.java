/*
 * Shows one entry of Data.pddGroups, picked by the list index stored in the fragment arguments. A
 * group with no subgroups is shown as a bundled HTML page in the WebView, with the progress bar
 * hidden once the page finishes loading. A group with subgroups is shown as a list of their
 * titles. Tapping a subgroup opens it in PDDActivity, opens its store page, or launches its app,
 * depending on the subgroup's application field. Each method looks the group up again by index, so
 * Data.pddGroups must keep the same order from newInstance until the fragment goes away.
 */
package ru.weltetor.pdd.fragments;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import ru.weltetor.pdd.R;
import ru.weltetor.pdd.activities.PDDActivity;
import ru.weltetor.pdd.data.Data;
import ru.weltetor.pdd.data.entries.PDDGroup;
import ru.weltetor.pdd.util.Utils;
import ru.weltetor.pdd.views.TextView_Roboto;

public class PDDFragment extends BaseFragment {

	/**
	 * Argument key whose value is a position in Data.pddGroups, not an id held by the group
	 * itself.
	 */
	protected static final String ARG_GROUP_ID = "group_id";

    protected WebView webView;
    protected ListView listView;
    protected ProgressBar progressBar;

	/**
	 * Adapter over the current group's subgroups; the row count and row titles both come from
	 * group.groups, read fresh on each call.
	 */
	protected BaseAdapter groupsAdapter = new BaseAdapter() {
		@Override
		public int getCount() {
            PDDGroup group = Data.pddGroups.get(getArguments().getInt(ARG_GROUP_ID));
			return group.groups.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns a 1-based number rather than the subgroup, so position 0 gives 1.
			return position + 1;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null) {
				// Inflates only when there is no recycled row, so the title below must be set on
				// every call to overwrite what a reused row last showed.
				convertView = getLayoutInflater(getArguments()).
					inflate(R.layout.list_item_pdd_group, parent, false);
			}
			TextView_Roboto titleTextView = (TextView_Roboto)convertView.findViewById(R.id.titleTextView);
            PDDGroup group = Data.pddGroups.get(getArguments().getInt(ARG_GROUP_ID));
            titleTextView.setText(group.groups.get(position).title);
			return convertView;
		}
	};

	/**
	 * The group must be an element of Data.pddGroups; otherwise indexOf stores -1 and every later
	 * get(-1) throws IndexOutOfBoundsException.
	 */
	public static PDDFragment newInstance(PDDGroup group) {
		PDDFragment fragment = new PDDFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_GROUP_ID, Data.pddGroups.indexOf(group));
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        PDDGroup group = Data.pddGroups.get(getArguments().getInt(ARG_GROUP_ID));
		setScreenName(group.title);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_pdd, container, false);
        webView = (WebView)view.findViewById(R.id.webView);
		listView = (ListView)view.findViewById(R.id.listView);
		progressBar = (ProgressBar)view.findViewById(R.id.progressBar);
        // Final so that the click listener below can capture it.
        final PDDGroup group = Data.pddGroups.get(getArguments().getInt(ARG_GROUP_ID));
        // A leaf group has its own page and no list, so only the WebView and the progress bar stay
        // visible.
        if (group.groups.size() == 0) {
            listView.setVisibility(View.GONE);
            // The progress bar stays visible from inflation until onPageFinished hides it.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    progressBar.setVisibility(View.GONE);
                }
            });
            // group.url is a path relative to the app's assets/html folder.
            webView.loadUrl("file:///android_asset/html/" + group.url);
        } else {
            // The list is ready at once, so neither the WebView nor the progress bar is needed.
            webView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            listView.setAdapter(groupsAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // An empty application string means a plain subgroup to open inside this app;
                    // a non-empty one is a package name to launch, or to offer in the store when
                    // it is not installed.
                    if (group.groups.get(position).application.isEmpty()) {
                        PDDActivity.start(getActivity(), group.groups.get(position));
                    } else if (!Utils.isAppInstalled(group.groups.get(position).application)) {
                        // Opens the market details page for that package, with URL-encoded
                        // referrer parameters appended.
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(
                            "market://details?id=" + group.groups.get(position).application +
                            "&referrer=utm_source%3Dexamplevendor%26utm_medium%3Dpdd_app"));
                        getActivity().startActivity(i);
                    } else {
                        PackageManager manager = getActivity().getPackageManager();
                        try {
                            // getLaunchIntentForPackage returns null when the package has no
                            // launchable activity; turning null into NameNotFoundException sends
                            // both failures to the same in-app fallback.
                            Intent i = manager.getLaunchIntentForPackage(group.groups.get(position).application);
                            if (i == null) {
                                throw new PackageManager.NameNotFoundException();
                            }
                            i.addCategory(Intent.CATEGORY_LAUNCHER);
                            startActivity(i);
                        } catch (PackageManager.NameNotFoundException e) {
                            PDDActivity.start(getActivity(), group.groups.get(position));
                        }
                    }
                }
            });
        }
        return view;
	}
}
