/*
 * Lists the links passed in its start intent. A tap saves the link through the shared links
 * manager and then opens it. onCreate reads the list under the "links" extra that getStartIntent
 * puts in. The left icon acts as back, and the analytics screen name is "Link chooser".
 */
package com.renvebex.sdk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.renvebex.sdk.R;
import com.renvebex.sdk.SdkApplication;
import com.renvebex.sdk.adapter.LinksAdapter;
import com.renvebex.sdk.manager.SdkLinksManager;
import com.renvebex.sdk.model.Link;
import com.renvebex.sdk.model.LinksArray;

import java.util.ArrayList;

public class LinkSelectionActivity extends ActionbarActivity implements LinksAdapter.ILinkListener
{
    private static final String INTENT_PARAM_LINKS = "links";

    /**
     * The preferred way to start this screen, since it puts the list under the key onCreate reads.
     */
    public static Intent getStartIntent(Context context, @NonNull LinksArray links)
    {
        Bundle bundle = new Bundle();
        // putParcelableArrayList requires LinksArray to be an ArrayList of Parcelable elements.
        bundle.putParcelableArrayList(INTENT_PARAM_LINKS, links);

        Intent intent = new Intent(context, LinkSelectionActivity.class);
        intent.putExtras(bundle);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_link_selection);

        Intent intent = getIntent();
        // getExtras returns null when the intent has no extras, so starting this screen without
        // getStartIntent throws on the next line.
        Bundle bundle = intent.getExtras();

        ArrayList<Link> links = bundle.getParcelableArrayList(INTENT_PARAM_LINKS);
        ListView lvLinks = (ListView) findViewById(R.id.links_list);
        LinksAdapter adapter = new LinksAdapter(links, getBaseContext(), false, 0, this, true);
        lvLinks.setAdapter(adapter);

        setTitle(R.string.link_selection_title);
    }

    @Override
    protected void initActionbarAction(ImageView leftActionItem)
    {
        leftActionItem.setImageResource(R.drawable.navigate_back_selector);
        leftActionItem.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });
    }

    @Override
    public void onItemClick(Link link)
    {
        // The link is added to the saved links before it is opened.
        SdkLinksManager linksManager = SdkApplication.getLinksManager();
        linksManager.addSavedLink(link);
        linksManager.openLink(this, link);
    }

    @Override
    protected String getAnalyticsScreenName()
    {
        return "Link chooser";
    }

    @Override
    public void onDataChanged()
    {
        // No changes
    }
}
