/*
 * Plain holder for one news story: raw text and time fields, Spanned versions of the title and
 * content, and source and image details. Each field starts as an empty string or an empty Spanned
 * rather than null.
 */
package com.college.Objects;

import android.text.Html;
import android.text.Spanned;

public class CollegeHeadline {
	public String storyId = "";
	public String published = "";
	public String addTime = "";
	public String publishTime = "";
	public String modificationTime = "";
	public String title = "";
	public String content = "";
	public String version = "";

	public Spanned titleHtml = Html.fromHtml("");
	public Spanned contentHtml = Html.fromHtml("");


	public String timeString = "";

	public String sourceTitle = "";
	public String sourceAuthor = "";
	public String sourceUrl = "";
	public String sourceFeedId = "";

	public String imageId = "";
	public String imageUrl = "";
	public String imageCaption = "";
}
