package kh.edu.iic.iicnewsreader;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.haarman.listviewanimations.swinginadapters.AnimationAdapter;
import com.haarman.listviewanimations.swinginadapters.prepared.AlphaInAnimationAdapter;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardArrayAdapter;
import it.gmariotti.cardslib.library.view.CardListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.jsoup.Jsoup;

/**
 * Shows the posts of one category as an animated card list, fetched as JSON with Ion, and loads
 * further pages as scrolling nears the end. onCreateView reads the category slug and title from
 * the arguments, builds the adapter over the shared cards list and calls load. The adapter's
 * getView calls load again near the list's end while more pages remain. load keeps at most one
 * request in flight through the loading future. Its callback appends a card for each post, updates
 * total_page from the reply's "pages" field and refreshes the adapter. Tapping a card opens
 * ViewArticle with the post's title and HTML content.
 */
public class JsonFragment extends SherlockFragment {

	MyCardArrayAdapter mCardArrayAdapter;
	private SmoothProgressBar spb;
	private ArrayList<Card> cards = new ArrayList<Card>();
	private String category;
	/**
	 * current_page is the last page requested and total_page comes from each reply; both stay 1
	 * until the first reply, so paging stays off until then.
	 */
	private int current_page=1;
	private int total_page=1;
	private Future<JsonObject> loading;
	private String url = "http://www.school.example/news_app";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.cardfragment, null);
		// spb must be set before load runs, since load and its callback show and hide it.
		spb = (SmoothProgressBar) v.findViewById(R.id.progressbar);
	
		if(getArguments()!=null){
			Bundle b = getArguments();
			category = b.getString("cat");
			getSherlockActivity().setTitle(b.getString("title"));
        }

		mCardArrayAdapter = new MyCardArrayAdapter(getSherlockActivity(), cards);
		
		AnimationAdapter animCardArrayAdapter = new AlphaInAnimationAdapter(mCardArrayAdapter);
		CardListView listView = (CardListView) v.findViewById(R.id.cardlist);
		animCardArrayAdapter.setAbsListView(listView);
        
		if (listView!=null){
            listView.setExternalAdapter(animCardArrayAdapter, mCardArrayAdapter);
        }
		
		load();
		return v;
	}

	public class MyCardArrayAdapter extends CardArrayAdapter {

		public MyCardArrayAdapter(Context context, List<Card> cards) {
			super(context, cards);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Fetch the next page when nearing the end of the list
			if(position>=(getCount()-3) && current_page != total_page)
				load();
			return super.getView(position, convertView, parent);
		}
	}
	
	private void load(){
		// Starts a request only when there is none yet or the last one finished or was cancelled,
		// so repeated getView calls don't stack requests.
		if(loading==null || loading.isDone() || loading.isCancelled()){
			spb.setVisibility(View.VISIBLE);
			String path = url+"/?json=get_category_posts&category_slug="+category;
			// The first request, made while the adapter is empty, has no page parameter. After
			// page 1 of 3 has loaded, the next call asks for page=2.
			if(mCardArrayAdapter.getCount()>0 && current_page<total_page){
				current_page++;
				path = url+"/?json=get_category_posts&category_slug="+category+"&page="+current_page;
			}
			loading = Ion.with(getSherlockActivity(), path).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
			    @Override
			    public void onCompleted(Exception e, JsonObject jo) {
			    	if(e != null){
			    		Toast.makeText(spb.getContext(), "Error loading data", Toast.LENGTH_LONG).show();
			    		// A failed later page is asked for again by the next load.
			    		if(current_page>1)
			    			current_page--;
			    		spb.setVisibility(View.GONE);
			    	}else{	
			    		JsonArray posts = jo.getAsJsonArray("posts");
			    		// Replaced on every reply, so a change in the server's page count is
			    		// picked up.
			    		total_page = jo.get("pages").getAsInt();
			    		for(int i=0;i<posts.size();i++){
			    			JsonObject post = posts.get(i).getAsJsonObject();
							String title = StringEscapeUtils.unescapeXml(post.get("title_plain").getAsString());
							String content = StringEscapeUtils.unescapeXml(post.get("content").getAsString());
							// Fallback thumbnail: when the content has no img, first() yields
							// null, attr throws, and the catch keeps this value.
							String thumb="http://www.school.example/news_app/wp-content/uploads/2014/03/Logo-1.png";
							try{
								thumb = Jsoup.parse(content).select("img").first().attr("src");
							}catch(NullPointerException ex){}
							GooglePlaySmallCard card = new GooglePlaySmallCard(getSherlockActivity());
							card.setTitle(title);
							card.setContent(content);
							// This index counts within one page only, so it restarts at 0 on each
							// new page.
							card.count = i;
							card.setThumbnail(thumb);
							card.init();
							cards.add(card);
			    		}
			    		mCardArrayAdapter.notifyDataSetChanged();
			    		spb.setVisibility(View.GONE);
			    	}
			    }
			});
		}
	}
		
	/**
	 * Card that holds a post's title, HTML content and thumbnail URL, and lays them out in
	 * card_inner.
	 */
	public class GooglePlaySmallCard extends Card {   

	    protected ImageView mThumb;
	    protected TextView mTitle,mcontent;
	    protected String title;
	    protected int count;
	    protected String content;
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
	                // Passes the post's title and full HTML content on to ViewArticle.
	                Bundle b = new Bundle();
                	b.putString("title", GooglePlaySmallCard.this.title);
                	b.putString("content", GooglePlaySmallCard.this.content);
                	Intent i = new Intent(getContext(), ViewArticle.class);
                	i.putExtras(b);
                	startActivity(i);
	            }
	        });
	    }
	    
	    @Override
	    public void setupInnerViewElements(ViewGroup parent, View view) {
	        mTitle = (TextView) parent.findViewById(R.id.card_header);
	        mTitle.setText(title);
	        
	        mThumb = (ImageView)parent.findViewById(R.id.card_img);
	        // Loads the thumbnail asynchronously, showing the launcher icon if it fails.
	        Ion.with(getSherlockActivity(),thumbnail).withBitmap().error(R.drawable.ic_launcher).intoImageView(mThumb);
	    }
	    
	    @Override
	    public String getTitle() {
	        return title;
	    }
	
	    @Override
	    public void setTitle(String title) {
	        this.title = title;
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
	     * Returns the card's index within its page, not a count of cards.
	     */
	    public int getCount() {
			return count;
		}
	}
}
