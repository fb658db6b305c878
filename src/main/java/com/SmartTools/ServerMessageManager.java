/*
 * Downloads a message XML document and parses its message elements in order. It then shows the
 * first one whose id is not yet in the shown-ids preference. That id is appended to the preference
 * as soon as its dialog is posted, so one check shows at most one message; any remaining new ones
 * wait for later checks.
 */
package com.SmartTools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.CynoNix.CynoNix;
import com.JalriZo.LogUtils;
import com.JalriZo.PrefUtils;
import com.JalriZo.SmartDomParser;

import java.io.InputStream;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Shows a message from the server once. The ids already shown are kept in the preferences.
 *
 */
public class ServerMessageManager {

	private static final String CLASS_TAG = "ServerMessageManager";

	/**
	 * The shown ids, each followed by ID_DELIM, e.g. "2026-11-02\n2026-12-01\n".
	 */
	private static final String SHOWN_IDS_PREF = "server_message_shown_ids";
	private static final String ID_DELIM = "\n";

	/**
	 * Used both for the preference reads and writes and as the parent of the dialog built on the
	 * main thread.
	 */
	private final Context mContext;


	public ServerMessageManager(Context context) {
		mContext = context;
	}


	/**
	 * Call off the UI thread. Shows the first message not shown before, in a dialog posted to the
	 * UI thread, and returns true. Returns false when there is none or on any failure.
	 */
	public boolean checkMessages(String url) {
		boolean messageShown = false;
		CynoNix connection = new CynoNix();

		try {
			InputStream stream = connection.getInputStream(url);
			MessageParser parser = new MessageParser();
			parser.parse(stream);

			String shownIds = PrefUtils.getString(mContext, SHOWN_IDS_PREF, "");
			for (ServerMessage message : parser.mMessages) {
				// Prefixing the stored list with the delimiter puts a delimiter on both sides of
				// every id, so only whole ids match. With 12 stored, id 2 is searched for as
				// newline, 2, newline inside newline, 12, newline and is not found, although 12
				// contains 2.
				if (!(ID_DELIM + shownIds).contains(ID_DELIM + message.id + ID_DELIM)) {
					showMessage(message);
					// The id is saved as soon as the dialog is posted, before it appears. A
					// message whose dialog is later skipped because the Activity is finishing is
					// still recorded as shown.
					PrefUtils.saveString(mContext, SHOWN_IDS_PREF, shownIds + message.id + ID_DELIM);
					messageShown = true;
					break;
				}
			}
		} catch (Exception e) {
			LogUtils.warning(CLASS_TAG, "Error checking the server messages", e);
		} finally {
			// The finally block runs on success, on failure and after the break alike, so the
			// connection is closed on every path.
			connection.close();
		}

		return messageShown;
	}


	private void showMessage(final ServerMessage message) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
					return;
				}

				new AlertDialog.Builder(mContext)
					.setTitle(message.title)
					.setMessage(message.text)
					.setPositiveButton(android.R.string.ok, null)
					.show();
			}
		});
	}


	private static class ServerMessage {
		String id;
		String title;
		String text;
	}


	/**
	 * Reads <messages><message id=".."><title/><text/></message>...</messages>, in document order.
	 * Messages without an id are skipped.
	 */
	private static class MessageParser extends SmartDomParser {
		private ArrayList<ServerMessage> mMessages = new ArrayList<ServerMessage>();

		void parse(InputStream stream) throws Exception {
			// A null parse result is turned into an exception so that the catch in checkMessages
			// handles it and the check returns false.
			if (parseInputStream(stream) == null) {
				throw new Exception("The message document could not be parsed");
			}
		}

		@Override
		protected void parseDocument(Document dom) {
			NodeList nodes = dom.getElementsByTagName("message");

			for (int i = 0; i < nodes.getLength(); i++) {
				Node node = nodes.item(i);
				ServerMessage message = new ServerMessage();
				message.id = getAttribute(node, "id");
				message.title = getNodeInnerValue(getChildByTagName(node, "title"));
				message.text = getNodeInnerValue(getChildByTagName(node, "text"));

				if (message.id.length() > 0) {
					mMessages.add(message);
				}
			}
		}
	}

}
