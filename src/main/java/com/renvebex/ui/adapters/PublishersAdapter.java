/*
 * Backs a list of publishers loaded from settings, with the last used one moved to the top, an
 * optional case-insensitive name filter and a highlighted current selection. The full list stays
 * in m_data, while getView reads only m_filteredData, which filter rebuilds from the full list on
 * each call. Tapping a row makes it the selection, tells the listener and redraws the list so the
 * highlight moves.
 */
package com.renvebex.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renvebex.R;
import com.renvebex.content.SettingsManager;
import com.renvebex.sdk.model.LinkContext;
import com.renvebex.sdk.model.LinkContextArray;

public class PublishersAdapter extends BaseAdapter {
    Context m_context;
    LayoutInflater m_inflater;
    LinkContextArray m_data;
    LinkContextArray m_filteredData;
    LinkContext m_selectedPublisher;

    IPublishersListener m_listener;

    public interface IPublishersListener {
        void onPublisherSelected(LinkContext publisher);
    }

    public PublishersAdapter(Context context,
                             LinkContext selectedPublisher,
                             IPublishersListener listener) {
        m_context = context;
        m_inflater = LayoutInflater.from(context);
        m_selectedPublisher = selectedPublisher;

        SettingsManager settings = SettingsManager.getInstance(context);
        m_data = settings.getObject("link_contexts", LinkContextArray.class);
        // When nothing is stored, the list is empty, so the adapter shows no rows instead of
        // failing.
        if (m_data == null) {
            m_data = new LinkContextArray();
        }

        // Get the last used publisher from the settings.
        LinkContext lastUsedPublisher = settings.getObject("link_context_last_used", LinkContext.class);

        // Find the publisher within the list in order to re-order the list accordingly.
        // This will ensure that the last used publisher is pushed to the top of the
        // list of publishers.
        if (lastUsedPublisher != null) {
            // Publishers are matched by ID rather than by object identity. The break ends the loop
            // as soon as the list has been changed, so iteration does not continue over the
            // reordered list; for example, with A, B, C and B last used, the order becomes B, A,
            // C.
            for (LinkContext publisher : m_data) {
                if (publisher.ID == lastUsedPublisher.ID) {
                    m_data.remove(publisher);
                    m_data.add(0, publisher);
                    break;
                }
            }
        }

        m_listener = listener;

        // initial filter
        m_filteredData = new LinkContextArray();
        m_filteredData.addAll(m_data);
    }

    public void clearSelection() {
        m_selectedPublisher = null;
        notifyDataSetChanged();
    }

    public void filter(String filter) {
        // Each call starts again from the full list, so filters do not stack, and a null or empty
        // filter restores all rows. For example, ne matches News because both sides are
        // lower-cased.
        m_filteredData = new LinkContextArray();

        if (filter == null || filter.length() <= 0) {
            m_filteredData.addAll(m_data);
        } else {
            for (LinkContext publisher : m_data) {
                if (publisher.Name.toLowerCase().contains(filter.toLowerCase())) {
                    m_filteredData.add(publisher);
                }
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return m_filteredData.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;

        // Recycled rows carry a ViewHolder in their tag, so the findViewById lookups happen only
        // when a row is first inflated.
        if (view == null) {
            // new view
            viewHolder = new ViewHolder();
            view = m_inflater.inflate(R.layout.item_publisher, viewGroup, false);

            viewHolder.title = (TextView) view.findViewById(R.id.title);
            viewHolder.logo = (ImageView) view.findViewById(R.id.logo);

            view.setTag(viewHolder);
        } else {
            // use existing view
            viewHolder = (ViewHolder) view.getTag();
        }

        // Every part of the row is set again on each call, including the default logo background
        // and the white row colour. A recycled row may still show the previous item's logo or
        // highlight while the image loader fetches the new image.
        final LinkContext item = m_filteredData.get(position);

        // populate view with data
        viewHolder.title.setText(item.Name);

        // set background
        viewHolder.logo.setBackgroundResource(R.drawable.item_publisher_icon_default);

        // set logo
        ImageLoader.getInstance().displayImage(item.BigIconURL, viewHolder.logo);

        // highlight the selected publisher
        view.setBackgroundColor(m_context.getResources().getColor(android.R.color.white));
        if (m_selectedPublisher != null && m_selectedPublisher.ID == item.ID) {
            view.setBackgroundColor(m_context.getResources().getColor(R.color.yellow));
        }

        // on click - store selection and notify via listener
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is stored before the listener is called, and notifyDataSetChanged
                // redraws the rows so the yellow highlight moves to this item.
                m_selectedPublisher = item;
                m_listener.onPublisherSelected(item);

                notifyDataSetChanged();
            }
        });

        return view;
    }

    class ViewHolder {
        public TextView title;
        public ImageView logo;
    }
}
