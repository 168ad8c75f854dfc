// Stand-in for Helpshift's pager of the support screen: the FAQ page and the conversation page.
package com.helpshift;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.json.JSONException;

import unnamed.ResourceUtils;

public class HelpshiftPagerAdapter extends FragmentPagerAdapter {

    /** The one on-device conversation. */
    static final String ISSUE_ID = "1";

    public HelpshiftPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public Fragment getItem(int position) {
        return position == 0 ? new FaqPage() : new ConversationPage();
    }

    public static class FaqPage extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            TextView text = new TextView(getActivity());
            text.setText(ResourceUtils.getString(getActivity(), "hs__faq_header"));
            return text;
        }
    }

    /** Opens the conversation; it is new while it holds no message. */
    public static class ConversationPage extends Fragment implements View.OnClickListener {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            Button open = new Button(getActivity());
            open.setText(ResourceUtils.getString(getActivity(), "hs__issues_header"));
            open.setOnClickListener(this);
            return open;
        }

        @Override
        public void onClick(View view) {
            HelpshiftManager manager = new HelpshiftManager(getActivity());
            boolean isNew;
            try {
                isNew = manager.dataStore.getOrCreateIssue(ISSUE_ID, ResourceUtils.getString(getActivity(), "hs__issues_header"))
                        .getJSONArray("messages").length() == 0;
            } catch (JSONException e) {
                return;
            }
            Intent intent = new Intent(getActivity(), HSMessages.class);
            Intent from = getActivity().getIntent();
            intent.putExtra("issueId", ISSUE_ID);
            intent.putExtra("newIssue", isNew);
            intent.putExtra("decomp", false);
            intent.putExtra("chatLaunchSource", "support");
            intent.putExtra("showConvOnReportIssue", from.getBooleanExtra("showConvOnReportIssue", false));
            intent.putExtra("showInFullScreen", from.getBooleanExtra("showInFullScreen", false));
            getActivity().startActivityForResult(intent, HelpshiftActivity.requestCode);
        }
    }
}
