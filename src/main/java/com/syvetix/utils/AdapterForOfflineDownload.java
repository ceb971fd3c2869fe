/*
 * List adapter for the offline download screen that keeps three per-row arrays beside
 * SimpleAdapter's data: check state, chapter id and progress. The constructor seeds the check
 * state from each row's "check" value, which counts as checked when it equals the checked drawable
 * id, and the chapter id from "chap_id". getView applies the check image and progress again each
 * time a row is built, and a tap on the check icon flips the stored state. Because of this, the
 * state survives view recycling. The getters hand out the live arrays themselves.
 */
package com.syvetix.utils;

import java.util.List;
import java.util.Map;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;

import com.syvetix.activity.R;

/**
 * 离线下载章节列表适配器：记录每行的选中状态、章节id和下载进度
 */
public class AdapterForOfflineDownload extends SimpleAdapter {
	private String[] checked;	//每行选中状态，"1"选中，"0"未选中
	private String[] chap_id;	//每行的章节id
	private int[] progress;		//每行的下载进度

	public AdapterForOfflineDownload(Context context, List<? extends Map<String, ?>> data,
			int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
		checked = new String[data.size()];
		chap_id = new String[data.size()];
		for (int i = 0; i < data.size(); i++) {
			Object check = data.get(i).get("check");
			checked[i] = Integer.valueOf(R.drawable.dictionary_checked).equals(check) ? "1" : "0";
			// String.valueOf turns a missing chap_id into the text "null" rather than failing.
			chap_id[i] = String.valueOf(data.get(i).get("chap_id"));
		}
	}

	public String[] getChecked() {
		return checked;
	}

	public String[] getChap_id() {
		return chap_id;
	}

	public void setProgress(int[] progress) {
		this.progress = progress;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		ImageView check = (ImageView) view.findViewById(R.id.offline_download_list_item_check);
		check.setImageResource(imageFor(position));
		check.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The captured final position means the listener flips the row this view was built
				// for. A recycled view gets a new listener on its next getView.
				checked[position] = "1".equals(checked[position]) ? "0" : "1";
				((ImageView) v).setImageResource(imageFor(position));
			}
		});
		ProgressBar bar = (ProgressBar) view.findViewById(R.id.download_progressbar);
		// Rows past the end of the progress array show 0, and so do all rows before setProgress is
		// called.
		bar.setProgress(progress != null && position < progress.length ? progress[position] : 0);
		return view;
	}

	private int imageFor(int position) {
		return "1".equals(checked[position]) ? R.drawable.dictionary_checked : R.drawable.dictionary_check;
	}
}
