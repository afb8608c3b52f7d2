/*
 * Posts a status with an attached image to Twitter through twitter4j, logging the user in with
 * OAuth inside a WebView dialog when no access token is held. onCreate decodes the image named by
 * the IMAGE_ATTACHMENT_URI extra in the background and, if accessToken is null, shows a login
 * prompt. Accepting that prompt fetches a request token and opens its authentication page. The
 * WebViewClient catches the callback URL and trades the verifier for an access token; a failure
 * shows a retry prompt. currentDialog tells the shared dialog listener what its positive button
 * means, and the Post button sends the text and image and then closes the screen.
 */
package com.dalvotec.android.over40.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalvotec.android.over40.R;

import java.io.File;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class TwitterShareActivity extends Activity implements
DialogInterface.OnClickListener, View.OnClickListener {
  
  /**
   * Intent extra holding the Uri of the image to attach; only its path is used, read as a local
   * file path.
   */
  public static final String IMAGE_ATTACHMENT_URI_EXTRA = "IMAGE_ATTACHMENT_URI";
  
  /**
   * Which prompt the dialog listener is answering; None means no prompt is pending.
   */
  private enum DialogType {
    None,
    Request,
    Failure
  }
  
  private static final String TWITTER_CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
  private static final String TWITTER_CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
  private static final String TWITTER_OAUTH_CALLBACK_SCHEME = "x-twitter-oauth-over-40";
  private static final String TWITTER_OAUTH_CALLBACK_HOST = "callback";
  /**
   * The same URL is sent when the request token is fetched and then matched as a prefix in the
   * WebViewClient.
   */
  private static final String TWITTER_OAUTH_CALLBACK_URL = TWITTER_OAUTH_CALLBACK_SCHEME + "://" + TWITTER_OAUTH_CALLBACK_HOST;
  
  private static Twitter twitter = TwitterFactory.getSingleton();
  // The consumer has to be set before a request token can be requested, and twitter4j takes it
  // only once.
  static {
    twitter.setOAuthConsumer(TWITTER_CONSUMER_KEY, TWITTER_CONSUMER_SECRET);
  }
  private static RequestToken requestToken = null;
  /**
   * The tokens are static, so they outlive this activity instance. After a successful login, a
   * later share in the same process skips the prompt because accessToken is no longer null.
   */
  private static AccessToken accessToken = null;
  private Dialog loginDialog;
  private Button btnPost;
  private ImageView ivAttachment;
  private EditText etContents;
  private File attachment;
  
  private DialogType currentDialog;
  
  private WebViewClient twitterOAuthWebClient = new WebViewClient() {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      
      boolean result = false;
      
      // Returning true keeps the WebView from loading the callback URL and passes it to
      // validateOAuthCredentials instead; other URLs, such as the login pages, load normally.
      if (url.startsWith(TWITTER_OAUTH_CALLBACK_URL)) {
        Uri uri = Uri.parse(url);
        validateOAuthCredentials(uri);
        result = true;
      }
      
      return result;
    }	    	
  };

  /** Called when the activity is first created. */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.twitter_share);  
    ivAttachment = (ImageView)findViewById(R.id.ivTwitterAttachment);
    btnPost = (Button)findViewById(R.id.btnTwitterPost);
    etContents = (EditText)findViewById(R.id.etTwitterContent);
    
    btnPost.setOnClickListener(this);
    
    AsyncTask<Uri, Void, Bitmap> decodeBitmapTask = new AsyncTask<Uri, Void, Bitmap>() {

      @Override
      protected Bitmap doInBackground(Uri... params) {
          Uri bitmapURI = params[0];
          
          // Set the attachment bitmap for use with twitter later.
          attachment = new File(bitmapURI.getPath());
          return BitmapFactory.decodeFile(bitmapURI.getPath());
      }
      
      protected void onPostExecute(Bitmap result) {
        ivAttachment.setImageBitmap(result);
      }
    };
    
    Uri imageURI = getIntent().getParcelableExtra(IMAGE_ATTACHMENT_URI_EXTRA);
    decodeBitmapTask.execute(imageURI);
    
    loginToTwitter();
  }
  
  /**
   * The token exchange is a network call, so it runs off the main thread; any exception is logged
   * and turned into false.
   */
  private void validateOAuthCredentials(final Uri uri) {
    AsyncTask<Void, Void, Boolean> verifyTask = new AsyncTask<Void, Void, Boolean>() {
      
      @Override
      protected Boolean doInBackground(Void... params) {
        boolean result = false;
        
        try {
          // The verifier from the callback's query is paired with the requestToken stored by
          // performTwitterLogin.
          String verifier = uri.getQueryParameter("oauth_verifier");
          accessToken = twitter.getOAuthAccessToken(requestToken, verifier);
          result = true;
        } catch (Exception ex) {
          Log.e("TwitterShareActivity", "Failed to validate oauth verifier: " + ex);
        }
        
        return result;
      }
      
      @Override
      protected void onPostExecute(Boolean result) {
        // Hide the dialog now.
        loginDialog.dismiss();
        loginDialog = null;
        
        if (!result) {
          loginFailed();
        }
      }
    };
    
    verifyTask.execute();
  }
  
  private void loginToTwitter() {
    if (accessToken == null) {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      // The prompt is not cancelable, so the user must press one of its two buttons, both handled
      // by onClick(DialogInterface, int).
      builder.setCancelable(false);
      builder.setTitle(R.string.twitter_login_request_title);
      builder.setMessage(R.string.twitter_login_request_message);
      builder.setNegativeButton(R.string.twitter_login_request_negative_button, this);
      builder.setPositiveButton(R.string.twitter_login_request_positive_button, this);
      builder.create().show();
      
      currentDialog = DialogType.Request;
    }
  }
  
  private void loginFailed() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setCancelable(false);
    builder.setTitle(R.string.twitter_login_failed_title);
    builder.setMessage(R.string.twitter_login_failed_message);
    builder.setNegativeButton(R.string.twitter_login_failed_negative_button, this);
    builder.setPositiveButton(R.string.twitter_login_failed_positive_button, this);
    builder.create().show();
    
    // Marking the state as Failure makes the positive button reopen the login prompt rather than
    // start authorization directly.
    currentDialog = DialogType.Failure;
  }
  
  private void performTwitterLogin() {
    
    AsyncTask<Void, Void, String> authorizeTask = new AsyncTask<Void, Void, String>() {

      @Override
      protected String doInBackground(Void... params) {
        String result = null;
        
        try {
          // A fresh request token is kept in the static field for the verifier exchange that
          // follows.
          requestToken = twitter.getOAuthRequestToken(TWITTER_OAUTH_CALLBACK_URL);
          result = requestToken.getAuthenticationURL();
        } catch (TwitterException e) {
          Log.e("TwitterShareActivity", "Error authorizing with twitter: " + e);
        }
        
        return result;
      }
      
      @SuppressLint("SetJavaScriptEnabled")
      protected void onPostExecute(String result) {
        // Without a request token there is no page to log in on.
        if (result == null) {
          loginFailed();
          return;
        }
        // Log In to twitter
        AlertDialog.Builder builder = new AlertDialog.Builder(TwitterShareActivity.this);
        
        LinearLayout wrapper = new LinearLayout(TwitterShareActivity.this);
        WebView webView = new WebView(TwitterShareActivity.this);
        EditText keyboardHack = new EditText(TwitterShareActivity.this);
        keyboardHack.setVisibility(EditText.GONE);
        
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(result);
        webView.setWebViewClient(twitterOAuthWebClient);
        
        wrapper.setOrientation(LinearLayout.VERTICAL);
        wrapper.addView(webView, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        wrapper.addView(keyboardHack, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        
        builder.setTitle(R.string.twitter_login_request_title);
        builder.setView(wrapper);
        // The login page's only button is negative, so backing out finishes the activity through
        // the shared listener.
        builder.setNegativeButton(R.string.twitter_login_failed_negative_button, TwitterShareActivity.this);
        builder.setCancelable(false);
        // Kept in loginDialog so validateOAuthCredentials can dismiss it once the callback
        // arrives.
        loginDialog = builder.create(); 
        loginDialog.show();
      }

    };
    
    authorizeTask.execute();
  }
  
  private void postToTwitter() {
    // The text is read here on the main thread; the File set by the decode task becomes the media.
    final StatusUpdate statusUpdate = new StatusUpdate(etContents.getText().toString());
    statusUpdate.setMedia(attachment);
    
    AsyncTask<Void, Void, Void> postToTwitterTask = new AsyncTask<Void, Void, Void>() {

      @Override
      protected Void doInBackground(Void... params) {
        try {
          twitter.updateStatus(statusUpdate);
        } catch (TwitterException ex) {
          Log.e("TwitterShareActivity", "Failed to update status: " + ex);
        }
        
        return null;
      }
      
    };
    
    postToTwitterTask.execute();
    // The activity closes right after starting the upload without waiting for it; a
    // TwitterException is only logged.
    finish();
  }

  /**
   * The negative button of every dialog ends the activity. The positive button acts on
   * currentDialog: Request starts authorization and Failure reopens the prompt.
   */
  public void onClick(DialogInterface dialog, int which) {
    // Reject the request to log in.
    if (which == Dialog.BUTTON_NEGATIVE) {
      finish();
    } else {
      switch (currentDialog) {
      case None:
        break;
      case Request:
        performTwitterLogin();
        break;
      case Failure:
        loginToTwitter();
        return; // keeps the new prompt's dialog type
      default:
        break;
      }
      
      // Cleared after a Request so that the next positive click is not taken as the same prompt
      // again.
      currentDialog = DialogType.None;
    }
  }

  public void onClick(View v) {
    if (v == btnPost) {
      postToTwitter();
    }
  }
}
