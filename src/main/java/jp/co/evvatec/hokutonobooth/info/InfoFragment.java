/*
 * Builds the info page, where each button opens a page or starts a share. The Twitter button hands
 * its address to whatever app handles ACTION_VIEW. The booth, FAQ, revue, agreement and privacy
 * buttons open their resource address inside WebViewActivity through its TARGET_URL extra. The
 * suggest button calls share(), which lists mail, LINE and Facebook in a dialog and disables any
 * whose icon ShareManager cannot supply. A tap on an enabled row posts through that channel and
 * closes the dialog. The dialog and adapter live in fields so the list's click listener can reach
 * them.
 */
package jp.co.evvatec.hokutonobooth.info;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import jp.co.evvatec.hokutonobooth.R;
import jp.co.evvatec.hokutonobooth.util.ShareManager;
import jp.co.evvatec.hokutonobooth.util.WebViewActivity;

public class InfoFragment extends Fragment {

    private AlertDialog _shareDialog;

    private ShareAdapter _shareAdapter;

    /**
     * Unlike the other buttons, this one leaves the app: the system picks an app to show the
     * address.
     */
    private final View.OnClickListener onTwitterClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Uri uri = Uri.parse(getActivity().getResources().getString(R.string.url_twitter));
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(i);
        }
    };

    /**
     * Follows the same pattern as the FAQ, revue, agreement and privacy listeners; only the string
     * resource passed as TARGET_URL differs.
     */
    private final View.OnClickListener onHokutoBoothClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent i = new Intent(InfoFragment.this.getActivity(), WebViewActivity.class);
            i.putExtra(WebViewActivity.TARGET_URL, getActivity().getResources().getString(R.string.url_hokuto_30th));
            startActivity(i);
        }
    };

    private final View.OnClickListener onSuggestClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            share();
        }
    };

    private final View.OnClickListener onFAQClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent i = new Intent(InfoFragment.this.getActivity(), WebViewActivity.class);
            i.putExtra(WebViewActivity.TARGET_URL, getActivity().getResources().getString(R.string.url_faq));
            startActivity(i);
        }
    };

    private final View.OnClickListener onRevueClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent i = new Intent(InfoFragment.this.getActivity(), WebViewActivity.class);
            i.putExtra(WebViewActivity.TARGET_URL, getActivity().getResources().getString(R.string.url_revue));
            startActivity(i);
        }
    };

    private final View.OnClickListener onAgreementClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent i = new Intent(InfoFragment.this.getActivity(), WebViewActivity.class);
            i.putExtra(WebViewActivity.TARGET_URL, getActivity().getResources().getString(R.string.url_aggrement));
            startActivity(i);
        }
    };

    private final View.OnClickListener onPrivacyPolicyClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent i = new Intent(InfoFragment.this.getActivity(), WebViewActivity.class);
            i.putExtra(WebViewActivity.TARGET_URL, getActivity().getResources().getString(R.string.url_privacy_policy));
            startActivity(i);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_info, null);

        ImageView twitterButton = (ImageView)view.findViewById(R.id.btn_twitter);
        twitterButton.setOnClickListener(onTwitterClickListener);

        ImageView hokutoBoothButton = (ImageView)view.findViewById(R.id.btn_hokuto_booth);
        hokutoBoothButton.setOnClickListener(onHokutoBoothClickListener);

        ImageView faqButton = (ImageView)view.findViewById(R.id.btn_faq);
        faqButton.setOnClickListener(onFAQClickListener);

        ImageView revueButton = (ImageView)view.findViewById(R.id.btn_revue);
        revueButton.setOnClickListener(onRevueClickListener);

        ImageView suggestButton = (ImageView)view.findViewById(R.id.btn_suggest);
        suggestButton.setOnClickListener(onSuggestClickListener);

        // The agreement and privacy buttons are ImageButtons, unlike the ImageViews above. Each
        // cast must match the widget type in the layout.
        ImageButton agreementButton = (ImageButton)view.findViewById(R.id.btn_agreement);
        agreementButton.setOnClickListener(onAgreementClickListener);

        ImageButton privacyPolicyButton = (ImageButton)view.findViewById(R.id.btn_privacy_policy);
        privacyPolicyButton.setOnClickListener(onPrivacyPolicyClickListener);

        return view;
    }

    private void share() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        alertDialogBuilder.setTitle(getResources().getString(R.string.dlg_title_link_share));

        ListView shareList = new ListView(getActivity());
        // A new adapter replaces the field on each call. Rows are added in the order mail, LINE,
        // Facebook.
        _shareAdapter = new ShareAdapter(getActivity());

        ShareRow row = new ShareRow();
        row.setName(getResources().getString(R.string.share_item_mail));
        Drawable icon = ShareManager.getMailIcon(getActivity());
        // A null icon marks the row disabled and leaves its icon unset. Taps on it are ignored in
        // the click listener below.
        if (icon == null) {
            row.isEnable(false);
        } else {
            row.isEnable(true);
            row.setIcon(icon);
        }
        _shareAdapter.add(row);

        // The same local is reused, so each block builds a new ShareRow before filling it instead
        // of re-adding the previous one.
        row = new ShareRow();
        row.setName(getResources().getString(R.string.share_item_line));
        icon = ShareManager.getLineIcon(getActivity());
        if (icon == null) {
            row.isEnable(false);
        } else {
            row.isEnable(true);
            row.setIcon(icon);
        }
        _shareAdapter.add(row);

        row = new ShareRow();
        row.setName(getResources().getString(R.string.share_item_facebook));
        icon = ShareManager.getFbIcon(getActivity());
        if (icon == null) {
            row.isEnable(false);
        } else {
            row.isEnable(true);
            row.setIcon(icon);
        }
        _shareAdapter.add(row);

        shareList.setScrollingCacheEnabled(false);
        shareList.setAdapter(_shareAdapter);
        shareList.setOnItemClickListener(new ListView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> items, View view, int position, long id) {
                // Looks up the tapped row by its list position.
                ShareRow row = _shareAdapter.getItem(position);

                // Disabled rows do nothing, and the dialog stays open.
                if (row.isEnable()) {
                    // The channel is picked by comparing the row's label with the same string
                    // resources used to build it. The three labels must therefore stay distinct;
                    // with equal labels, the mail branch would win.
                    if (row.getName().equals(getResources().getString(R.string.share_item_mail))) {
                        ShareManager.postMailLink(getActivity());
                    } else if (row.getName().equals(getResources().getString(R.string.share_item_line))) {
                        ShareManager.postLineLink(getActivity());
                    } else if (row.getName().equals(getResources().getString(R.string.share_item_facebook))) {
                        ShareManager.postFacebookLink(getActivity());
                    }

                    // Dismissed after any enabled row, even one whose label matches none of the
                    // three branches.
                    _shareDialog.dismiss();
                }
            }

        });
        alertDialogBuilder.setView(shareList);

        // Assigned before show(), so _shareDialog is already set by the time any row can be
        // tapped.
        _shareDialog = alertDialogBuilder.create();
        _shareDialog.show();
    }
}
