/*
 * Holds one event read from a JSON object: date, name, price and currency, counters, a
 * name/description table of sections, an optional place and an optional action. Both constructors
 * delegate to populate. The one-argument form takes the date from "start_at"; the other uses the
 * date the caller passes.
 */
package ro.dornevik.main.model;

import java.io.Serializable;
import java.text.DecimalFormat;

import org.json.JSONObject;

public class EventDetails implements Serializable {
	private static final long serialVersionUID = 5538522794911441056L;
	private String date;
	private String name;
	private String currency;
	private double price=0.0;
	private String description;
	private int viewCount;
	private int facebookSharesCount;
	private String[][] sections;
	private Place2 place;
	private ContentField action;
	public EventDetails(JSONObject jevent) {		
		String currentDateandTime = jevent.optString("start_at");
		populate(jevent, currentDateandTime);
		
	}


	public EventDetails(JSONObject jevent, String currentDateandTime) {
		populate(jevent, currentDateandTime);
	}
	private void populate(JSONObject jevent, String currentDateandTime) {
		this.date = currentDateandTime;
		this.name = jevent.optString("name");
		if (jevent.has("price")){
			String price_ = jevent.optString("price");
			// Price stays 0.0 when the key is absent or empty, or holds the text "null" in any
			// case. Any other non-numeric text makes parseDouble throw NumberFormatException.
			if (!price_.isEmpty() && price_.compareToIgnoreCase("null")!=0)
				this.price = Double.parseDouble(price_);
		}
			this.currency = jevent.optString("currency");
			// An absent key also arrives as "", so currency is null whenever no real value was
			// sent.
			if (this.currency.compareToIgnoreCase("null") == 0 || this.currency.isEmpty()){
				this.currency=null;
			}
		this.description=jevent.optString("description");
		this.viewCount = jevent.optInt("view_count");
		this.facebookSharesCount=jevent.optInt("facebook_shares_count");
		// The table has one row of two strings per section, and zero rows when "sections" is
		// missing. Row i holds the name at 0 and the description at 1, both read from that entry's
		// nested "section" object.
		String[][] sections_ = new String[jevent.optJSONArray("sections")!=null ? jevent.optJSONArray("sections").length() : 0][2];
		if (jevent.optJSONArray("sections")!=null && jevent.optJSONArray("sections").length()>0){
			
			for (int i = 0; i < jevent.optJSONArray("sections").length(); i++){
				sections_[i][0] =  jevent.optJSONArray("sections").optJSONObject(i).optJSONObject("section").optString("name");
				sections_[i][1] =  jevent.optJSONArray("sections").optJSONObject(i).optJSONObject("section").optString("description");
			}
			
		}
		this.sections = sections_;
		JSONObject place_ = jevent.optJSONObject("profile");
		if (place_!=null)
		{
			this.place = new Place2(place_);
			
		}
		
		JSONObject json = jevent.optJSONObject("action");
		if (json!=null)
		{
			// The action receives this.name, so name must already be set above.
			this.action = new ContentField(this.name,json);
		}
		
	}
	public String getCurrency() {
		return currency;
	}
	public String getDate() {
		return date;
	}
	public String getDescription() {
		return description;
	}
	public int getFacebookSharesCount() {
		return facebookSharesCount;
	}
	public String getName() {
		return name;
	}
	public String getFormattedPrice() {
    	// Gives two fixed decimals with no grouping, e.g. 0.0 gives "0.00" and 1234.5 gives
    	// "1234.50". The separator follows the default locale.
    	DecimalFormat df = new DecimalFormat("#0.00");
    	return df.format(price);
	}
	public Place2 getPlace() {
		return place;
	}
	public String[][] getSections() {
		return sections;
	}
	public int getViewCount() {
		return viewCount;
	}
	public ContentField getAction(){
		return this.action;
	}
}
