/*
 * An image view that, when tapped, opens a dialog for sharing a link by mail, LINE or Facebook,
 * while the public share(String) opens a similar dialog for sharing a photo file through five
 * services. Each dialog fills a ShareAdapter with ShareRow entries and disables any row for which
 * ShareManager returns no icon. Tapping an enabled row picks the ShareManager post method by
 * matching the row's display name, then dismisses the dialog held in _shareDialog.
 */
package jp.co.evvatec.hokutonobooth.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import jp.co.evvatec.hokutonobooth.Globals;
import jp.co.evvatec.hokutonobooth.R;
import jp.co.evvatec.hokutonobooth.info.ShareAdapter;
import jp.co.evvatec.hokutonobooth.info.ShareRow;
import jp.co.evvatec.hokutonobooth.util.ShareManager;

public class ShareButton extends ImageView {
	/**
	 * Both share methods overwrite this field, and the row listeners read it at click time rather
	 * than when their dialog was built.
	 */
	private AlertDialog _shareDialog;

	/**
	 * One listener instance is shared by all three constructors, so a tap opens the link dialog
	 * whichever way the view was created.
	 */
	private final View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			share();
		}
	};

	public ShareButton(Context context) {
		super(context);
		setOnClickListener(onClickListener);
	}

	public ShareButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(onClickListener);
	}

	public ShareButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOnClickListener(onClickListener);
	}

	/**
	 * A new dialog, list and adapter are built on every tap. Rows are added as mail, LINE,
	 * Facebook, so adapter positions 0, 1 and 2 follow that order.
	 */
	private void share() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
		alertDialogBuilder.setTitle(getResources().getString(R.string.dlg_title_link_share));

		final ListView shareList = new ListView(getContext());
		final ShareAdapter shareAdapter = new ShareAdapter(getContext());
		ShareRow row = new ShareRow();
		row.setName(getResources().getString(R.string.share_item_mail));
		Drawable icon = ShareManager.getMailIcon(getContext());
		// A null icon still adds the row, but with no icon and disabled, so the click listener
		// ignores it.
		if (icon == null) {
			row.isEnable(false);
		} else {
			row.isEnable(true);
			row.setIcon(icon);
		}
		shareAdapter.add(row);


		row = new ShareRow();
		row.setName(getResources().getString(R.string.share_item_line));
		icon = ShareManager.getLineIcon(getContext());
		if (icon == null) {
			row.isEnable(false);
		} else {
			row.isEnable(true);
			row.setIcon(icon);
		}
		shareAdapter.add(row);

		row = new ShareRow();
		row.setName(getResources().getString(R.string.share_item_facebook));
		icon = ShareManager.getFbIcon(getContext());
		if (icon == null) {
			row.isEnable(false);
		} else {
			row.isEnable(true);
			row.setIcon(icon);
		}
		shareAdapter.add(row);

		shareList.setScrollingCacheEnabled(false);
		shareList.setAdapter(shareAdapter);
		shareList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> items, View view, int position, long id) {
				ShareRow row = shareAdapter.getItem(position);
				// A click on a disabled row does nothing and leaves the dialog open.
				if (row.isEnable()) {
					// Dispatch compares the row's name with the same string resources used to
					// label the rows, so a label and its branch always change together; if two
					// labels had the same text, the first matching branch would win.
					if (row.getName().equals(getResources().getString(R.string.share_item_mail))) {
						ShareManager.postMailLink(getContext());
					} else if (row.getName().equals(getResources().getString(R.string.share_item_line))) {
						ShareManager.postLineLink(getContext());
					} else if (row.getName().equals(getResources().getString(R.string.share_item_facebook))) {
						ShareManager.postFacebookLink(getContext());
					}

					_shareDialog.dismiss();
				}
			}
		});
		alertDialogBuilder.setView(shareList);
		// The assignment comes after the listener is attached, but the listener reads _shareDialog
		// only when a row is clicked, by which time this has run.
		_shareDialog = alertDialogBuilder.create();
		_shareDialog.show();
	}

	/**
	 * filePath is captured by the click listener and passed unchanged to the chosen ShareManager
	 * photo method. Rows are added as Facebook, Twitter, LINE, share_item_kakaotoak, WhatsApp.
	 */
	public void share(final String filePath) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
		alertDialogBuilder.setTitle(getResources().getString(R.string.dlg_title_link_share));

		final ListView shareList = new ListView(getContext());
		final ShareAdapter shareAdapter = new ShareAdapter(getContext());
		ShareRow row = new ShareRow();
		row.setName(getResources().getString(R.string.share_item_facebook));
		Drawable icon = ShareManager.getFbIcon(getContext());
		if (icon == null) {
			row.isEnable(false);
		} else {
			row.isEnable(true);
			row.setIcon(icon);
		}
		shareAdapter.add(row);

		row = new ShareRow();
		row.setName(getResources().getString(R.string.share_item_twitter));
		icon = ShareManager.getTwitterIcon(getContext());
		if (icon == null) {
			row.isEnable(false);
		} else {
			row.isEnable(true);
			row.setIcon(icon);
		}
		shareAdapter.add(row);

		row = new ShareRow();
		row.setName(getResources().getString(R.string.share_item_line));
		icon = ShareManager.getLineIcon(getContext());
		if (icon == null) {
			row.isEnable(false);
		} else {
			row.isEnable(true);
			row.setIcon(icon);
		}
		shareAdapter.add(row);

		row = new ShareRow();
		row.setName(getResources().getString(R.string.share_item_kakaotoak));
		icon = ShareManager.getKakaoIcon(getContext());
		if (icon == null) {
			row.isEnable(false);
		} else {
			row.isEnable(true);
			row.setIcon(icon);
		}
		shareAdapter.add(row);

		row = new ShareRow();
		row.setName(getResources().getString(R.string.share_item_whatsapp));
		icon = ShareManager.getWhatsAppIcon(getContext());
		if (icon == null) {
			row.isEnable(false);
		} else {
			row.isEnable(true);
			row.setIcon(icon);
		}
		shareAdapter.add(row);

		shareList.setScrollingCacheEnabled(false);
		shareList.setAdapter(shareAdapter);
		shareList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> items, View view, int position, long id) {
				ShareRow row = shareAdapter.getItem(position);
				if (row.isEnable()) {
					// The branch order differs from the row order, which has no effect because
					// matching is by name, not position.
					if (row.getName().equals(getResources().getString(R.string.share_item_line))) {
						ShareManager.postLinePhoto(getContext(), filePath);
                    } else if (row.getName().equals(getResources().getString(R.string.share_item_facebook))) {
						ShareManager.postFacebookPhoto(getContext(), filePath);
					} else if (row.getName().equals(getResources().getString(R.string.share_item_twitter))) {
						ShareManager.postTwitterPhoto(getContext(), filePath);
					} else if (row.getName().equals(getResources().getString(R.string.share_item_kakaotoak))) {
						ShareManager.postKakaoToakPhoto(getContext(), filePath);
					} else if (row.getName().equals(getResources().getString(R.string.share_item_whatsapp))) {
						ShareManager.postWhatsAppPhoto(getContext(), filePath);
					}

					// Only clicks on enabled rows in this photo dialog raise the stored share
					// count, for example from 4 to 5; the link dialog never changes it.
					long count = Globals.getShareCount(getContext());
					Globals.setShareCount(getContext(), count + 1);

					// Dismissal follows the post call, so the dialog closes only after the chosen
					// ShareManager method has been invoked.
					_shareDialog.dismiss();
				}
			}
		});
		alertDialogBuilder.setView(shareList);
		_shareDialog = alertDialogBuilder.create();
		_shareDialog.show();
	}
}
