/*
 * Loads articles from server JSON into the local Sugar ORM table and reads them back. Each article
 * is parsed, given a category code taken from its embedded categories, stamped with the current
 * time and queued on ModelQueueManager; saveModels then writes the whole batch. Entries that fail
 * are printed and skipped without stopping the rest.
 */
package com.garravik.data.wrapper;

import com.fasterxml.jackson.core.type.TypeReference;
import com.garravik.data.ModelQueueManager;
import com.garravik.data.model.Article;
import com.garravik.data.model.Taxonomy;
import com.garravik.data.utils.JsonUtils;
import com.garravik.data.wrapper.base.BaseArticleDao;
import com.orm.query.Condition;
import com.orm.query.Select;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArticleDao extends BaseArticleDao implements DataLoaderModel {
	
	public List<Article> getAll() {
		return Article.listAll(Article.class);
	}
	
	@Override
	public void clearData() {}
	
	@Override
	public void fromJSONArray(JSONObject json) {
		try {
			JSONObject embedded = json.getJSONObject("_embedded");
			JSONArray articles = embedded.getJSONArray("articles");
			for (int i = 0; i < articles.length(); i++) {
				try {
					Article article = JsonUtils.parseJson(articles.getJSONObject(i).toString(),
							Article.class);
					cacheObject(article);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			ModelQueueManager.getInstance().saveModels(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void fromJSONObject(JSONObject json) {}
	
	/**
	 * The category code is the code of the first entry in _embedded.categories, read as a list of
	 * Taxonomy; e.g. [{"code":"a"},{"code":"b"}] gives "a". If the node is absent, null, empty or
	 * fails to parse, the article's code is left as parsed.
	 */
	public void cacheObject(Article article) {
		long updateTime = System.currentTimeMillis();
		
		List<Taxonomy> taxonomies = null;
		if (article.getEmbedded() != null) {
			try {
				if (article.getEmbedded().hasNonNull("categories")) {
					// Read straight through the shared mapper because parseJson only takes a
					// single class, not a list type.
					taxonomies = JsonUtils.getObjectMapper().readValue(
							article.getEmbedded().get("categories").toString(),
							new TypeReference<List<Taxonomy>>() {});
				}
			} catch (Exception e) {
				// A bad categories node still lets the article be cached, only without a category
				// code.
				e.printStackTrace();
			}
		}
			
		if (taxonomies != null && taxonomies.size() > 0) {
			article.setCategoryCode(taxonomies.get(0).getCode());
		}
		
		article.setUpdateCachedTime(updateTime);
		ModelQueueManager.getInstance().addModelToList(article);
	}
	
	public Article getItem(long articleId) {
		return Select.from(Article.class)
				.where(Condition.prop("id")
						.eq(articleId)).first();
	}
}
