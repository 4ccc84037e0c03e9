/*
 * Renders Article items as news_item rows showing a relative publish time, the title, a shortened
 * plain-text preview of the body and a read marker. Rows are recycled with a Holder stored under
 * the NEWS_HOLDER tag. The article itself is tagged under NEWS_ITEM on the info container and
 * share button, so code holding those views can retrieve it. Whether an article counts as read
 * comes from a boolean in the private NEWS_PREFS preferences keyed by article id.
 */
package com.bridania.master.social.news;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.LifeCycleAdapter;
import com.bridania.master.util.Utils;
import com.garravik.data.model.Article;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.ocpsoft.prettytime.PrettyTime;

public class NewsAdapter extends LifeCycleAdapter {
	/**
	 * setTag with a key requires an app resource id, which is why these ids serve as tag keys.
	 */
	private final static int NEWS_HOLDER = R.id.NEWS_HOLDER;
	public final static int NEWS_ITEM = R.id.NEWS_ITEM;

	private List<Article> data;
	private Context mContext;
	private LayoutInflater mInflater;
	private SharedPreferences mPrefs;
	private PrettyTime mPrettyTime;

	public NewsAdapter(final Context context, final List<Article> items) {
		super();
		this.data = items;
		this.mContext = context;
		mPrefs = mContext.getSharedPreferences("NEWS_PREFS", Context.MODE_PRIVATE);
		mInflater = LayoutInflater.from(mContext);
		mPrettyTime = new PrettyTime();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Article getItem(final int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(final int position) {
		// The article's own id is used as the list item id.
		return data.get(position).getArticleId();
	}

	private class Holder {
		public final ViewGroup infoContainer;
		public final ImageView newsShare;
		public final TextView newsTitle;
		public final TextView newsTime;
		public final TextView newsText;
		public final ImageView newsRead;

		public Holder(View v) {
			infoContainer = (ViewGroup) v.findViewById(R.id.news_info_container);
			newsShare = (ImageView) v.findViewById(R.id.news_share);
			newsTitle = (TextView) v.findViewById(R.id.news_item_title);
			newsTime = (TextView) v.findViewById(R.id.news_time_text);
			newsText = (TextView) v.findViewById(R.id.news_text);
			newsRead = (ImageView) v.findViewById(R.id.news_read);
		}
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		Holder holder;

		// With no recycled row the layout is inflated and its Holder created once and stored on
		// it; recycled rows reuse the stored Holder instead of looking views up again.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.news_item, null);
			holder = new Holder(convertView);
			convertView.setTag(NEWS_HOLDER, holder);
		} else {
			holder = (Holder) convertView.getTag(NEWS_HOLDER);
		}

		Article article = data.get(position);
		long id = article.getArticleId();

		Calendar cal = Calendar.getInstance();
		// Utils converts the published value to milliseconds, and PrettyTime renders it relative
		// to the current time.
		cal.setTime(new Date(Utils.getTimeInMillis(article.getPublishedAt())));


		holder.newsTime.setText(mPrettyTime.format(cal.getTime()));
		holder.newsTitle.setText(article.getTitle());
		holder.newsText.setText(createNewsText(article, 200));

		holder.infoContainer.setTag(NEWS_ITEM, article);
		holder.newsShare.setTag(NEWS_ITEM, article);

		// Both branches set the background and marker visibility because a recycled row may still
		// show the other state.
		if (mPrefs.getBoolean("news_id_" + id, false)) {
			convertView.setBackgroundColor(mContext.getResources().getColor(R.color.news_bg_s));
			holder.newsRead.setVisibility(View.VISIBLE);
		} else {
			convertView.setBackgroundResource(R.drawable.news_item_selector);
			holder.newsRead.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Truncation happens before HTML parsing, so markup counts toward maxLength: a 250-character
	 * body keeps its first 197 characters plus "...", 200 in all.
	 */
	private String createNewsText(Article article, int maxLength) {
		String newsText = article.getBody();
		if (newsText.length() > maxLength) {
			newsText = newsText.substring(0, maxLength - 3) + "...";
		}
		// Newlines, non-breaking spaces and the object replacement characters that Html.fromHtml
		// leaves for images become plain spaces, and the ends are trimmed to give a one-line
		// preview.
		return Html.fromHtml(newsText).toString().replace('\n', ' ').replace('\u00A0',
				' ').replace('\uFFFC', ' ').trim();
	}
}
