/*
 * A panel offering three ways to unlock more content: leaving a review, telling friends, or buying
 * premium. init inflates the layout, binds the child views and wires a click handler for each
 * button. Each handler logs a Statistics action before acting, and init ends by calling update()
 * to match the UserData flags. The review handler depends on the static
 * BaseActionBarActivity.current to launch the store and refresh that activity's UI. update() reads
 * the flags afresh each time it is called.
 */
package ru.weltetor.pdd.views;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import ru.weltetor.pdd.App;
import ru.weltetor.pdd.InAppBilling;
import ru.weltetor.pdd.R;
import ru.weltetor.pdd.activities.BaseActionBarActivity;
import ru.weltetor.pdd.data.Statistics;
import ru.weltetor.pdd.data.UserData;
import ru.weltetor.pdd.util.Utils;

public class UpgradeView extends FrameLayout {
	TextView_Roboto		titleTextView;
	protected Button_Roboto	leftReviewButton, toldFriendsButton, premiumButton;

	public UpgradeView(Context context) {
		super(context);
		init(context);
	}

	public UpgradeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public UpgradeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	protected void init(Context context) {
		// Inflation attaches the layout's children to this FrameLayout. The casts below assume the
		// layout declares these exact custom view classes.
		inflate(context, R.layout.view_upgrade, this);
		titleTextView = (TextView_Roboto)findViewById(R.id.titleTextView);
		leftReviewButton = (Button_Roboto)findViewById(R.id.leftReviewButton);
		toldFriendsButton = (Button_Roboto)findViewById(R.id.toldFriendsButton);
		premiumButton = (Button_Roboto)findViewById(R.id.premiumButton);
		leftReviewButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no current activity the click does nothing, not even the statistics call.
				if(BaseActionBarActivity.current != null) {
					Statistics.sendUserAction(Statistics.A_UPGRADE_LEFT_REVIEW);
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + App.context.getPackageName()));
					BaseActionBarActivity.current.startActivity(intent);
					// The flag is set as soon as the store is launched, without checking that a
					// review was posted.
					UserData.setIsUserLeftReview(true);
					BaseActionBarActivity.current.updateUI();
				}
			}
		});
		toldFriendsButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Statistics.sendUserAction(Statistics.A_UPGRADE_TOLD_FRIENDS);
				Utils.share();
			}
		});
		premiumButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Statistics.sendUserAction(Statistics.A_UPGRADE_BUY_PREMIUM);
				InAppBilling.purchasePremium();
			}
		});
		update();
	}

	public void update() {
		// The title is hidden only once both free actions are done.
		titleTextView.setVisibility(UserData.isUserLeftReview() && UserData.isUserToldFriends() ? View.GONE : View.VISIBLE);
		// After one free action, a shorter "another +5" offer is shown; with neither done, the
		// limited-version notice is shown.
		titleTextView.setText(UserData.isUserLeftReview() || UserData.isUserToldFriends() ? "Вы можете получить еще дополнительные +5 билетов и тем:" : "Эта ограниченная версия. Вы можете бесплатно получить по +5 билетов и тем одним из способов ниже:");
		// Each free-action button disappears once its own flag is set, independently of the other.
		leftReviewButton.setVisibility(UserData.isUserLeftReview() ? View.GONE : View.VISIBLE);
		toldFriendsButton.setVisibility(UserData.isUserToldFriends() ? View.GONE : View.VISIBLE);
	}

}
