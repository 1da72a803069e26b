package kh.edu.iic.iicnewsreader;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import at.theengine.android.simple_rss2_android.RSSItem;
import at.theengine.android.simple_rss2_android.SimpleRss2Parser;
import at.theengine.android.simple_rss2_android.SimpleRss2ParserCallback;

import com.actionbarsherlock.app.SherlockFragment;
import com.haarman.listviewanimations.swinginadapters.AnimationAdapter;
import com.haarman.listviewanimations.swinginadapters.prepared.AlphaInAnimationAdapter;
import com.koushikdutta.ion.Ion;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardArrayAdapter;
import it.gmariotti.cardslib.library.view.CardListView;

import java.util.ArrayList;
import java.util.List;

import net.caug.chanrithy.KhmerConverter;

import org.apache.commons.lang3.StringEscapeUtils;
import org.jsoup.Jsoup;

/**
 * Shows one RSS feed as an animated card list. onCreateView reads the feed URL and title from the
 * arguments, sets the activity title, builds the adapter over the cards list and calls load. load
 * parses the feed asynchronously, and its callback adds one card for each item, then refreshes the
 * adapter and hides the progress bar. Each card keeps the item's title, its content or
 * description, a link marker and the first image in the content. A tap opens ViewArticle or
 * ViewFullFragment depending on that marker. The whole feed arrives in one parse, with no paging.
 */
public class RssFragment extends SherlockFragment {

	CardArrayAdapter mCardArrayAdapter;
	private SmoothProgressBar spb;
	private ArrayList<Card> cards = new ArrayList<Card>();
	/**
	 * Both come from the arguments when present; cat_title is also handed to every opened article.
	 */
	private String cat_title = "";
	private String url = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.cardfragment, null);
		spb = (SmoothProgressBar) v.findViewById(R.id.progressbar);
	
		if(getArguments()!=null){
			Bundle b = getArguments();
			url = b.getString("url");
			cat_title = b.getString("title");
			getSherlockActivity().setTitle(cat_title);
        }

		mCardArrayAdapter = new CardArrayAdapter(getSherlockActivity(), cards);
		
		AnimationAdapter animCardArrayAdapter = new AlphaInAnimationAdapter(mCardArrayAdapter);
		CardListView listView = (CardListView) v.findViewById(R.id.cardlist);
		animCardArrayAdapter.setAbsListView(listView);
        
		if (listView!=null){
            listView.setExternalAdapter(animCardArrayAdapter, mCardArrayAdapter);
        }
		
		load();
		return v;
	}
	
	private void load(){
		// Stays visible until onFeedParsed or onError hides it.
		spb.setVisibility(View.VISIBLE);
		SimpleRss2Parser parser = new SimpleRss2Parser(url, new SimpleRss2ParserCallback() {
		    @Override
		    public void onFeedParsed(List<RSSItem> items) {
		    	for (int i = 0; i < items.size(); i++) {
		    		String title = StringEscapeUtils.unescapeXml(items.get(i).getTitle());
		    		// "empty" marks an item that had full content, or no link. Only items without
		    		// content fall back to their description and carry their link, if they have one.
		    		String link = "empty";
		    		String content = StringEscapeUtils.unescapeXml(items.get(i).getContent());
		    		// Only a missing content falls back to the description. Only in that case is
		    		// the link kept, which makes the card open ViewFullFragment.
		    		if(content == null){
		    			content = StringEscapeUtils.unescapeXml(items.get(i).getDescription());
		    			if(items.get(i).getLink() != null)
		    				link = StringEscapeUtils.unescapeXml(items.get(i).getLink().toString());
		    		}
		    		// "nope" marks a missing image; setupInnerViewElements then hides the
		    		// thumbnail view instead of loading it.
		    		String thumb = "nope";
		    		try{
		    			// With no img in the content, first() yields null, attr throws, and the
		    			// catch leaves "nope".
		    			thumb = Jsoup.parse(content).select("img").first().attr("src");
		    		}catch(NullPointerException e){}
		    		GooglePlaySmallCard card = new GooglePlaySmallCard(getSherlockActivity());
		    		card.setTitle(title);
		    		card.setContent(content);
		    		card.setLink(link);
		    		// Position of the item within the feed.
		    		card.count = i;
		    		card.setThumbnail(thumb);
		    		card.init();
		    		cards.add(card);
		    	}
		    	mCardArrayAdapter.notifyDataSetChanged();
		    	spb.setVisibility(View.GONE);
		    }
		    @Override
		    public void onError(Exception e) {
		    	// Shows the parser's message, then hides the progress bar as the success path
		    	// does.
		    	Toast.makeText(spb.getContext(), "Error loading data: " + e.getMessage(), Toast.LENGTH_LONG).show();
		    	spb.setVisibility(View.GONE);
		    }
		});
		parser.parseAsync();
	}
		
	/**
	 * Card that holds an RSS item's title, content, link marker and thumbnail, and lays them out
	 * in card_inner with a Khmer font.
	 */
	public class GooglePlaySmallCard extends Card {   

	    protected ImageView mThumb;
	    protected TextViewPlus mTitle;
	    protected String title;
	    protected int count;
	    protected String content;
	    protected String link;
	    protected String thumbnail;
	    
	    public GooglePlaySmallCard(Context context) {
	        this(context, R.layout.card_inner);
	    }
	 
	    public GooglePlaySmallCard(Context context, int innerLayout) {
	        super(context, innerLayout);
	        init();
	    }
	 
	    private void init(){
	        this.setOnClickListener(new OnCardClickListener() {
	            @Override
	            public void onClick(Card card, View view) {
	            	Bundle b = new Bundle();
                	b.putString("title", GooglePlaySmallCard.this.title);
                	// The outer fragment's feed title, sent along with the item's own fields.
                	b.putString("cat_title", cat_title);
                	b.putString("content", GooglePlaySmallCard.this.content);
                	b.putString("link", GooglePlaySmallCard.this.link);
                	Intent i;
                	// Items with full content, or no link, open ViewArticle. Items with only a
                	// description and a link open ViewFullFragment, which also receives the link
                	// and the feed title.
                	if("empty".equals(GooglePlaySmallCard.this.link))
                		i = new Intent(getContext(), ViewArticle.class);
                	else
                		i = new Intent(getContext(), ViewFullFragment.class);
                	i.putExtras(b);
                	startActivity(i);
	            }
	        });
	    }
	    
	    @Override
	    public void setupInnerViewElements(ViewGroup parent, View view) {
	    	String asset;
	    	// Older platforms lack Khmer rendering, so convert the text for a legacy font
	    	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
	    		// The stored title is replaced by the converted text, which getTitle and the click
	    		// bundle then carry.
	    		title = KhmerConverter.Converter(title);
	    		asset = "font/NokorKhmer.ttf";
	    	}else{
	    		asset = "font/Nokora.ttf";
	    	}
	        mTitle = (TextViewPlus) parent.findViewById(R.id.card_header);
	        // Loads the chosen font file from the app's assets into the header view.
	        mTitle.setCustomFont(getSherlockActivity(), asset);
	        mTitle.setText(title);
	        
	        mThumb = (ImageView)parent.findViewById(R.id.card_img);
	        // Loads the image asynchronously, with the launcher icon shown on failure; cards
	        // without an image collapse the view.
	        if(!"nope".equals(thumbnail))
	        	Ion.with(getSherlockActivity(),thumbnail).withBitmap().error(R.drawable.ic_launcher).intoImageView(mThumb);
	        else
	        	mThumb.setVisibility(View.GONE);
	    }
	    
	    @Override
	    public String getTitle() {
	        return title;
	    }
	
	    @Override
	    public void setTitle(String title) {
	        this.title = title;
	    }
	    
	    public void setLink(String link) {
	        this.link = link;
	    }

	    /**
	     * Returns "empty" or the item's unescaped link.
	     */
	    public String getLink() {
	        return link;
	    }
	    
		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}
		
		public String getThumbnail() {
	        return thumbnail;
	    }
	
	    public void setThumbnail(String thumbnail) {
	        this.thumbnail = thumbnail;
	    }
	    
	    /**
	     * Returns the item's position in the feed.
	     */
	    public int getCount() {
			return count;
		}
	}
}
