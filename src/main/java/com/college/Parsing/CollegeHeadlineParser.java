/*
 * Fills a URL template, downloads it through CynoNix, and parses the body. The overridden
 * parseDocument appends one CollegeHeadline per story element to mCollegeHeadlines. download
 * resets that field first and returns it, or null on failure, so each public call gets its own
 * list. The paged news feed and the single preview or recap story both go through this path.
 */
package com.college.Parsing;

import com.CynoNix.CynoNix;
import com.JalriZo.LogUtils;
import com.JalriZo.SmartDomParser;
import com.college.Globals.Globals;
import com.college.Objects.CollegeHeadline;
import com.college.ScoreBoardUtils.CollegeDataManager;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Fetches story XML and turns each story element into a CollegeHeadline. Results accumulate in one
 * shared field, so one instance must not run two fetches at once.
 */
public class CollegeHeadlineParser extends SmartDomParser {
	private final static String CLASS_TAG = "CollegeHeadlineParser";

	private ArrayList<CollegeHeadline> mCollegeHeadlines = new ArrayList<CollegeHeadline>();

	/**
	 * One page of a conference's stories, starting at offset. Returns null when the request or
	 * parse fails, and an empty list when the feed has no stories.
	 */
	public ArrayList<CollegeHeadline> getCollegeHeadlines(int sportId, String confId, int offset) {
		// Fills the SPORT_ID, CONF_ID and OFF_SET placeholders, so sport 2, conference 12 and
		// offset 20 put 2, 12 and 20 in those places. The values are inserted as they are, without
		// URL encoding.
		String url = Globals.NEWS_URL.replace("<SPORT_ID>", String.valueOf(sportId))
				.replace("<CONF_ID>", confId).replace("<OFF_SET>", String.valueOf(offset));
		return download(url);
	}

	/**
	 * A game's preview or recap story. Returns null when the request or parse fails, or when the
	 * document holds no story.
	 */
	public CollegeHeadline getCollegePreviewRecap(int sportId, String previewId) {
		String url = Globals.PREVIEW_RECAP_URL.replace("<SPORT_ID>", String.valueOf(sportId))
				.replace("<PREVIEW_ID>", previewId);
		ArrayList<CollegeHeadline> headlines = download(url);
		if (headlines == null || headlines.size() == 0) {
			return null;
		}
		// Only the first story is used when the document holds several.
		return headlines.get(0);
	}

	private ArrayList<CollegeHeadline> download(String url) {
		// Reset first because parseDocument appends to this field.
		mCollegeHeadlines = new ArrayList<CollegeHeadline>();
		// A new connection is made for each call and closed in the finally block whatever happens.
		CynoNix connection = new CynoNix();
		try {
			InputStream stream = connection.getInputStream(url);
			// A non-200 answer or a document that does not parse counts as a failed fetch.
			if (connection.mStatusCode != HttpURLConnection.HTTP_OK || parseInputStream(stream) == null) {
				// The || short-circuits, so with a non-200 status the stream is never parsed.
				mCollegeHeadlines = null;
			}
		} catch (Exception e) {
			// Any exception, from the request or the parse, ends as null, so callers cannot tell
			// the two apart from the result.
			mCollegeHeadlines = null;
			LogUtils.warning(CLASS_TAG, "Error Parsing the headlines: " + url, e);
		} finally {
			connection.close();
		}
		return mCollegeHeadlines;
	}

	@Override
	protected void parseDocument(Document document) {
		// Matches story elements at any depth, including a root story element.
		NodeList stories = document.getElementsByTagName("story");
		for (int x = 0; x < stories.getLength(); x++) {
			Node storyNode = stories.item(x);
			CollegeHeadline headline = new CollegeHeadline();
			headline.storyId = this.getAttribute(storyNode, "id");
			headline.title = this.getNodeInnerValue(this.getChildByTagName(storyNode, "title"));
			headline.publishTime = this.getNodeInnerValue(this.getChildByTagName(storyNode,
					"publishTime"));
			headline.content = this.getNodeInnerValue(this.getChildByTagName(storyNode, "content"));

			// source and image are optional; when either is missing, its fields keep the values a
			// new CollegeHeadline starts with.
			Node sourceNode = this.getChildByTagName(storyNode, "source");
			if (sourceNode != null) {
				headline.sourceTitle = this.getAttribute(sourceNode, "title");
				headline.sourceAuthor = this.getAttribute(sourceNode, "author");
				headline.sourceUrl = this.getAttribute(sourceNode, "url");
			}

			Node imageNode = this.getChildByTagName(storyNode, "image");
			if (imageNode != null) {
				headline.imageId = this.getAttribute(imageNode, "id");
				headline.imageUrl = this.getAttribute(imageNode, "url");
				headline.imageCaption = this.getAttribute(imageNode, "caption");
			}

			// Set last, so getHeadlineTime receives the headline with every other field already
			// filled.
			headline.timeString = CollegeDataManager.getHeadlineTime(headline);

			// For repeated story ids the first occurrence is kept.
			if (headline.storyId.length() == 0
					|| CollegeDataManager.findHeadlineById(mCollegeHeadlines, headline.storyId) == null) {
				// The check searches the list built so far, so an id repeated three times adds
				// only its first story. Stories with an empty id are all kept.
				mCollegeHeadlines.add(headline);
			}
		}
	}
}
