/*
 * Builds three static lookup tables keyed by string: option styles, per-item node styles and icon
 * drawables. setAllStyles fills them by calling the three private builders, and until it runs
 * every lookup finds nothing. Each entry is a fresh object filled through setters and then put
 * under its key. A second put under the same key replaces the first, so the last assignment in a
 * builder wins. Node style keys are an option key plus a numeric suffix, and icon keys add an
 * _icon suffix, but nothing here enforces that pairing.
 */
package com.galrebex.style;

import com.galrebex.huipai.R;
import com.galrebex.view.TemplateBinder;

import java.util.HashMap;

public final class GalrebexStyle {
	
	/**
	 * Maps an option key to its style; like the other two tables it is a public, mutable HashMap,
	 * so any caller can add or replace entries after setup.
	 */
	public static final HashMap<String, GalrebexOptionStyle> optionStyle = new HashMap<String, GalrebexOptionStyle>();
	
	/**
	 * Maps an item key such as baseinfo1 to a node style holding a layout, a from array of data
	 * keys and a to array of view ids.
	 */
	public static final HashMap<String, GalrebexNodeStyle> nodeStyle = new HashMap<String, GalrebexNodeStyle>();
	
	/**
	 * Maps an icon key to a drawable resource id, stored boxed as Integer.
	 */
	public static final HashMap<String, Integer> icons = new HashMap<String, Integer>();
	
	/**
	 * Calling this again rebuilds each entry here as a new object; keys put by other code stay
	 * unless one of these puts replaces them.
	 */
	public static void setAllStyles() {
		setOptionStyle();
		setNodeStyle();
		setIcons();
	}
	
	/**
	 * Most option styles share the result_view container; only collect, preference, who_search and
	 * theater skip setContainer and so keep -1.
	 */
	private static void setOptionStyle() {
		GalrebexOptionStyle ad = new GalrebexOptionStyle();
		ad.setTemplate(R.layout.option_template_0);
		ad.setContainer(R.id.result_view);
		optionStyle.put("ad", ad);
		
		GalrebexOptionStyle baseinfo = new GalrebexOptionStyle();
		baseinfo.setTemplate(R.layout.option_template_1);
		baseinfo.setContainer(R.id.result_view);
		optionStyle.put("baseinfo", baseinfo);
		
		GalrebexOptionStyle compareInfo = new GalrebexOptionStyle();
		compareInfo.setTemplate(R.layout.option_template_2);
		compareInfo.setContainer(R.id.result_view);
		optionStyle.put("compare_info", compareInfo);
		
		GalrebexOptionStyle ebook = new GalrebexOptionStyle();
		// option_template_2 is shared by compare_info, ebook, share and score, which differ here
		// only by their key.
		ebook.setTemplate(R.layout.option_template_2);
		ebook.setContainer(R.id.result_view);
		optionStyle.put("ebook", ebook);
		
		GalrebexOptionStyle share = new GalrebexOptionStyle();
		share.setTemplate(R.layout.option_template_2);
		share.setContainer(R.id.result_view);
		optionStyle.put("share", share);
		
		GalrebexOptionStyle collect = new GalrebexOptionStyle();
		collect.setTemplate(R.layout.option_template_4);
		// collect is the only BUTTON style and has no container, so getContainer returns -1 for
		// it.
		collect.setType(GalrebexOptionStyle.BUTTON);
		optionStyle.put("collect", collect);
		
		GalrebexOptionStyle score = new GalrebexOptionStyle();
		score.setTemplate(R.layout.option_template_2);
		score.setContainer(R.id.result_view);
		optionStyle.put("score", score);
		
		GalrebexOptionStyle recommend_products = new GalrebexOptionStyle();
		recommend_products.setTemplate(R.layout.option_template_3);
		recommend_products.setContainer(R.id.result_view);
		optionStyle.put("recommend_products", recommend_products);
		
		GalrebexOptionStyle recommend_movies = new GalrebexOptionStyle();
		recommend_movies.setTemplate(R.layout.option_template_3);
		recommend_movies.setContainer(R.id.result_view);
		optionStyle.put("recommend_movies", recommend_movies);
		
		GalrebexOptionStyle no_match = new GalrebexOptionStyle();
		no_match.setTemplate(R.layout.option_template_10);
		no_match.setContainer(R.id.result_view);
		optionStyle.put("no_match", no_match);
		
		GalrebexOptionStyle hot_search = new GalrebexOptionStyle();
		hot_search.setTemplate(R.layout.option_template_11);
		hot_search.setContainer(R.id.result_view);
		optionStyle.put("hot_search", hot_search);
		
		GalrebexOptionStyle preference = new GalrebexOptionStyle();
		// preference and who_search are the WEB styles; both use option_template_12 and leave the
		// container at -1.
		preference.setType(GalrebexOptionStyle.WEB);
		preference.setTemplate(R.layout.option_template_12);
		optionStyle.put("preference", preference);
		
		GalrebexOptionStyle who_search = new GalrebexOptionStyle();
		who_search.setType(GalrebexOptionStyle.WEB);
		who_search.setTemplate(R.layout.option_template_12);
		optionStyle.put("who_search", who_search);
		
		GalrebexOptionStyle music_link = new GalrebexOptionStyle();
		music_link.setTemplate(R.layout.option_template_20);
		music_link.setContainer(R.id.result_view);
		optionStyle.put("music_link", music_link);
		
		GalrebexOptionStyle film_link = new GalrebexOptionStyle();
		film_link.setTemplate(R.layout.option_template_20);
		film_link.setContainer(R.id.result_view);
		optionStyle.put("film_link", film_link);
		
		GalrebexOptionStyle theater_info = new GalrebexOptionStyle();
		theater_info.setTemplate(R.layout.option_template_30);
		theater_info.setContainer(R.id.result_view);
		optionStyle.put("theater_info", theater_info);
		
		GalrebexOptionStyle theater = new GalrebexOptionStyle();
		// theater uses the cinema_info layout rather than a numbered option template, and keeps
		// the LIST type and the -1 container.
		theater.setTemplate(R.layout.cinema_info);
		optionStyle.put("theater", theater);
		
		GalrebexOptionStyle mutil_result = new GalrebexOptionStyle();
		mutil_result.setTemplate(R.layout.option_template_40);
		mutil_result.setContainer(R.id.result_view);
		optionStyle.put("mutil_result", mutil_result);
		
		GalrebexOptionStyle ad_fallback = new GalrebexOptionStyle();
		ad_fallback.setTemplate(R.layout.option_template_50);
		ad_fallback.setContainer(R.id.result_view);
		// This second put under the ad key replaces the style built at the top of this method, so
		// optionStyle.get("ad") returns the option_template_50 style and the option_template_0 one
		// is no longer reachable.
		optionStyle.put("ad", ad_fallback);
	}
	
	/**
	 * Each from array lists data keys, and the to array lists view ids at the same indexes; every
	 * pair set here has equal lengths, for example baseinfo1 pairs 5 keys with 5 ids, so name sits
	 * at index 1 beside R.id.name.
	 */
	private static void setNodeStyle() {
		GalrebexNodeStyle ad_1 = new GalrebexNodeStyle();
		ad_1.setTemplate(R.layout.item_template_0);
		ad_1.setFrom(new String[] {"image", "label"});
		ad_1.setTo(new int[] {R.id.image, R.id.label});
		nodeStyle.put("ad1", ad_1);
		
		GalrebexNodeStyle baseinfo_1 = new GalrebexNodeStyle();
		baseinfo_1.setTemplate(R.layout.item_template_1);
		baseinfo_1.setFrom(new String[] {"image", "name", "author", "isbn", "publisher"});
		baseinfo_1.setTo(new int[] {R.id.image, R.id.name, R.id.author, R.id.isbn, R.id.publisher});
		nodeStyle.put("baseinfo1", baseinfo_1);
		
		GalrebexNodeStyle baseinfo_2 = new GalrebexNodeStyle();
		baseinfo_2.setTemplate(R.layout.item_template_2);
		baseinfo_2.setFrom(new String[] {"title", "label", "url"});
		baseinfo_2.setTo(new int[] {R.id.title, R.id.label, R.id.url});
		nodeStyle.put("baseinfo2", baseinfo_2);
		
		GalrebexNodeStyle baseinfo_3 = new GalrebexNodeStyle();
		baseinfo_3.setTemplate(R.layout.item_template_8);
		// baseinfo3 and share1 set empty arrays, so they carry a layout with no key-to-view pairs.
		baseinfo_3.setFrom(new String[0]);
		baseinfo_3.setTo(new int[0]);
		nodeStyle.put("baseinfo3", baseinfo_3);
		
		GalrebexNodeStyle baseinfo_4 = new GalrebexNodeStyle();
		baseinfo_4.setTemplate(R.layout.item_template_20);
		baseinfo_4.setFrom(new String[] {"image", "name", "author", "medium", "publisher"});
		baseinfo_4.setTo(new int[] {R.id.image, R.id.name, R.id.author, R.id.medium, R.id.publisher});
		nodeStyle.put("baseinfo4", baseinfo_4);
		
		GalrebexNodeStyle compare_info_1 = new GalrebexNodeStyle();
		compare_info_1.setTemplate(R.layout.item_template_3);
		compare_info_1.setFrom(new String[] {"website", "price", "discount", "url"});
		compare_info_1.setTo(new int[] {R.id.website, R.id.price, R.id.discount, R.id.url});
		nodeStyle.put("compare_info1", compare_info_1);
		
		GalrebexNodeStyle ebook_1 = new GalrebexNodeStyle();
		ebook_1.setTemplate(R.layout.item_template_4);
		ebook_1.setFrom(new String[] {"website", "name", "url"});
		ebook_1.setTo(new int[] {R.id.website, R.id.name, R.id.url});
		nodeStyle.put("ebook1", ebook_1);
		
		GalrebexNodeStyle share_1 = new GalrebexNodeStyle();
		share_1.setTemplate(R.layout.item_template_5);
		share_1.setFrom(new String[0]);
		share_1.setTo(new int[0]);
		nodeStyle.put("share1", share_1);
		
		GalrebexNodeStyle score_1 = new GalrebexNodeStyle();
		score_1.setTemplate(R.layout.item_template_6);
		score_1.setFrom(new String[] {"image"});
		score_1.setTo(new int[] {R.id.image});
		nodeStyle.put("score1", score_1);
		
		GalrebexNodeStyle recommend_products_1 = new GalrebexNodeStyle();
		recommend_products_1.setTemplate(R.layout.item_template_7);
		recommend_products_1.setFrom(new String[] {"image_local", "label"});
		recommend_products_1.setTo(new int[] {R.id.image_local, R.id.label});
		nodeStyle.put("recommend_products1", recommend_products_1);
		
		GalrebexNodeStyle recommend_movies_1 = new GalrebexNodeStyle();
		// recommend_products1, recommend_movies1 and hot_search1 are built the same way, on
		// item_template_7 with image_local and label.
		recommend_movies_1.setTemplate(R.layout.item_template_7);
		recommend_movies_1.setFrom(new String[] {"image_local", "label"});
		recommend_movies_1.setTo(new int[] {R.id.image_local, R.id.label});
		nodeStyle.put("recommend_movies1", recommend_movies_1);
		
		GalrebexNodeStyle hot_search_1 = new GalrebexNodeStyle();
		hot_search_1.setTemplate(R.layout.item_template_7);
		hot_search_1.setFrom(new String[] {"image_local", "label"});
		hot_search_1.setTo(new int[] {R.id.image_local, R.id.label});
		nodeStyle.put("hot_search1", hot_search_1);
		
		GalrebexNodeStyle baseinfo_5 = new GalrebexNodeStyle();
		baseinfo_5.setTemplate(R.layout.item_template_22);
		baseinfo_5.setFrom(new String[] {"label"});
		baseinfo_5.setTo(new int[] {R.id.label});
		nodeStyle.put("baseinfo5", baseinfo_5);
		
		GalrebexNodeStyle music_link_1 = new GalrebexNodeStyle();
		// music_link1 and mutil_result1 are the only node styles given a type here, LINK and
		// RESULT from TemplateBinder; the rest keep the default that GalrebexNodeStyle sets.
		music_link_1.setType(TemplateBinder.LINK);
		music_link_1.setTemplate(R.layout.item_template_21);
		music_link_1.setFrom(new String[] {"image", "title", "label"});
		music_link_1.setTo(new int[] {R.id.image, R.id.title, R.id.label});
		nodeStyle.put("music_link1", music_link_1);
		
		GalrebexNodeStyle baseinfo_10 = new GalrebexNodeStyle();
		baseinfo_10.setTemplate(R.layout.item_template_30);
		baseinfo_10.setFrom(new String[] {"image", "score", "name", "director", "starring", "classify"});
		baseinfo_10.setTo(new int[] {R.id.image, R.id.score, R.id.name, R.id.director, R.id.starring, R.id.classify});
		nodeStyle.put("baseinfo10", baseinfo_10);
		
		GalrebexNodeStyle theaters_1 = new GalrebexNodeStyle();
		theaters_1.setTemplate(R.layout.item_template_31);
		theaters_1.setFrom(new String[] {"title", "label", "url"});
		theaters_1.setTo(new int[] {R.id.title, R.id.label, R.id.url});
		nodeStyle.put("theaters1", theaters_1);
		
		GalrebexNodeStyle theater_1 = new GalrebexNodeStyle();
		theater_1.setTemplate(R.layout.cinema_info_detail);
		// theater1 lists url between theater_name and image, and the to array keeps that same
		// order so each index still lines up.
		theater_1.setFrom(new String[] {"theater_name", "url", "image", "showing", "address"});
		theater_1.setTo(new int[] {R.id.theater_name, R.id.url, R.id.image, R.id.showing, R.id.address});
		nodeStyle.put("theater1", theater_1);
		
		GalrebexNodeStyle mutil_result_1 = new GalrebexNodeStyle();
		mutil_result_1.setType(TemplateBinder.RESULT);
		mutil_result_1.setTemplate(R.layout.item_template_40);
		mutil_result_1.setFrom(new String[] {"image_local", "label"});
		mutil_result_1.setTo(new int[] {R.id.image_local, R.id.label});
		nodeStyle.put("mutil_result1", mutil_result_1);
		
		// from and to are never set here, so they keep GalrebexNodeStyle's defaults.
		GalrebexNodeStyle no_match_1 = new GalrebexNodeStyle();
		no_match_1.setTemplate(R.layout.item_template_10);
		nodeStyle.put("no_match1", no_match_1);
		
		GalrebexNodeStyle ad_group = new GalrebexNodeStyle();
		ad_group.setTemplate(R.layout.item_template_50);
		ad_group.setFrom(new String[] {"adgroup"});
		ad_group.setTo(new int[] {R.id.adgroup});
		// Like ad above, this second put under ad1 replaces the item_template_0 style, so
		// nodeStyle.get("ad1") returns the single-key adgroup binding on item_template_50.
		nodeStyle.put("ad1", ad_group);
	}
	
	/**
	 * Registers drawable ids; theater_icon and mutil_result_icon both point at ico_cinema, and no
	 * icon is put here for the ad, baseinfo, recommend, link or no_match keys.
	 */
	private static void setIcons() {
		icons.put("compare_icon", R.drawable.ico_buy);
		icons.put("ebook_icon", R.drawable.ico_ebook);
		icons.put("collect_icon", R.drawable.ico_focus);
		icons.put("share_icon", R.drawable.ico_share);
		icons.put("score_icon", R.drawable.ico_score);
		icons.put("preference_icon", R.drawable.ico_discount);
		icons.put("who_search_icon", R.drawable.ico_other);
		icons.put("theater_icon", R.drawable.ico_cinema);
		icons.put("mutil_result_icon", R.drawable.ico_cinema);
	}

}
