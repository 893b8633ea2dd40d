/*
 * Lists text blocks from a race info item's JSON array, each with an optional title, plain-text
 * content and a "more" button. setData adds one row per array object through addItemData, showing
 * titles only when there is more than one entry. setItemData turns the HTML content into plain
 * text and cuts it to the "collapse" length when one is given. It also tags the button with the
 * title and raw content, so the shared onRaceinfosMore listener can pass them to onExpand.
 */
package com.allefen.view_commons.view.widget.raceinformation;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import at.blogc.android.views.ExpandableTextView;

import com.google.gson.JsonObject;
import com.allefen.core_commons.base.model.RaceInfoItem;
import com.allefen.view_commons.R;

public class RaceInfoSection extends RaceInfoExpandable<String> {
    
    private RaceInfoItem item;
    private TextView raceinfosection_title;
    private LinearLayout raceinfosection_container;
    
    public RaceInfoSection(Context context) {
        super(context);
    }
    
    @Override
    protected void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.vl_view_raceinfo_section, this, true);
        raceinfosection_title = view.findViewById(R.id.raceinfosection_title);
        raceinfosection_container = view.findViewById(R.id.raceinfosection_container);
    }
    
    @Override
    public void setData(RaceInfoItem item) {
        this.item = item;
        raceinfosection_title.setText(item.getName());
        if(item.getDataAsArray().size() > 0){
            for(int i = 0; i < item.getDataAsArray().size(); i++){
                JsonObject jsonObject = item.getDataAsArray().get(i).getAsJsonObject();
                // With a single entry its title is hidden even if present; with two or more, each
                // row shows its own title.
                addItemData(jsonObject, item.getDataAsArray().size() > 1 ? true : false);
            }
        }
    }
    
    private void addItemData(JsonObject jsonObject, boolean showTitle){
        // Inflated with this as parent for layout params but not attached; it is added only if
        // setItemData accepts the object.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.vl_view_raceinfo_section_item, RaceInfoSection.this, false);
        TextView raceinfos_name = view.findViewById(R.id.raceinfos_name);
        ExpandableTextView raceinfos_content = view.findViewById(R.id.raceinfos_content);
        Button raceinfos_more = view.findViewById(R.id.raceinfos_more);
        if(setItemData(jsonObject, raceinfos_name, raceinfos_content, raceinfos_more)){
            raceinfosection_container.addView(view);
            // Hiding comes after setItemData because that method makes the title visible whenever
            // "title" parses.
            if(!showTitle){
                raceinfos_name.setVisibility(View.GONE);
            }

        }
    }
    
    private class Data{
        String title;
        String content;
    }
    
    /**
     * One listener serves every row; it reads the Data tag from the tapped button and passes that
     * button as the source view.
     */
    private View.OnClickListener onRaceinfosMore = view -> {
		Data data = (Data) view.getTag();
		RaceInfoSection.this.onExpand(view, data.title, data.content);
	};
    
    /**
     * Returns false only for a null object. Otherwise "content" must be a string, while a missing
     * or unreadable "title" just hides the name.
     */
    private boolean setItemData(JsonObject jsonObject, TextView raceinfos_name, ExpandableTextView raceinfos_content, Button raceinfos_more){
        if(jsonObject != null){
            try{
                raceinfos_name.setText(jsonObject.get("title").getAsString());
                raceinfos_name.setVisibility(View.VISIBLE);
            } catch(Exception e){
                raceinfos_name.setVisibility(View.GONE);
            }
            
            raceinfos_content.setVisibility(View.VISIBLE);
            // The tag keeps the raw HTML, so expanding shows the original markup rather than the
            // cut plain text.
            raceinfos_content.setTag(jsonObject.get("content").getAsString());
            String cuttedText;
            // From Android N, these flags separate block elements such as paragraphs, lists and
            // headings with line breaks; older versions use the single-argument form.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                cuttedText = Html.fromHtml((jsonObject.get("content").getAsString()),
                        Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM |
                                Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH |
                                Html.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING |
                                Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV |
                                Html.FROM_HTML_SEPARATOR_LINE_BREAK_BLOCKQUOTE |
                                Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST).toString();
            } else{
                cuttedText = Html.fromHtml((jsonObject.get("content").getAsString())).toString();
            }
            if(jsonObject.has("collapse")){
                int collapse = jsonObject.get("collapse").getAsInt();
                // Truncates to exactly collapse characters: with collapse 100 and 150 characters
                // of text, 97 characters plus "..." remain. The button appears only when something
                // was cut.
                if(cuttedText.length() > collapse){
                    raceinfos_more.setVisibility(View.VISIBLE);
                    cuttedText = cuttedText.substring(0, collapse - 3) + "...";
                    raceinfos_more.setVisibility(View.VISIBLE);
                    Data data = new Data();
                    data.title = raceinfos_name.getText().toString();
                    data.content = (String) raceinfos_content.getTag();
                    raceinfos_more.setTag(data);
                    raceinfos_more.setOnClickListener(onRaceinfosMore);
                } else{
                    raceinfos_more.setVisibility(View.GONE);
                }
                // Removes the line limit so the whole shortened text is shown; without "collapse"
                // the view keeps its own line setting.
                raceinfos_content.setMaxLines(Integer.MAX_VALUE);
            } else{
                raceinfos_more.setVisibility(View.GONE);
            }
            // The mask is set before setText so URLs, emails, phone numbers and addresses in the
            // text become links.
            raceinfos_content.setAutoLinkMask(Linkify.ALL);
            raceinfos_content.setText(cuttedText);
            return true;
        }
        return false;
    }
}
