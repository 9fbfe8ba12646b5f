/*
 * Shows the screen reached when a whole level pack is finished, with the completion image and the
 * last level's time from GameManager's stats. Its behaviour splits on the provider's lite flag.
 * The lite build shows a market button and a done button that report taps through the
 * ButtonCallback interface. The full build hides both buttons and lets a tap on the continue view
 * close the screen. Every exit that does not open the store, whether the done button, the continue
 * tap or the Level Select menu item, simply finishes this activity.
 */
package labyrinth.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;

import labyrinth.GameRegistry;
import labyrinth.screen.main.LabyrinthButton;
import labyrinth.screen.main.ButtonCallback;

public class LevelPackCompletedScreenActivity extends Activity implements View.OnClickListener, ButtonCallback {
   private MenuItem levelSelectItem;
   private LabyrinthButton marketButton;
   private LabyrinthButton doneButton;
   private GameManager progress;

   @Override
   public final void onButtonClick( View view ) {
      // Buttons are told apart by reference against the two fields set in onCreate, so a callback
      // from any other view does nothing.
      if( view == this.doneButton ) {
         finish();
      } else if( view == this.marketButton ) {
         // Opens the store entry through an ACTION_VIEW intent on a market URI; the system decides
         // which app handles it.
         Intent i = new Intent( Intent.ACTION_VIEW, Uri.parse("market://details?id=pfbymd.sdu.puss.hiliuu"));
         startActivity(i);
      }
   }

   @Override
   public void onClick(View view) {
      // This listener is registered only in the full build's branch of onCreate, so in the lite
      // build the continue view is not wired to it.
      finish();
   }

   @Override
   public void onCreate(Bundle bundle) {
	   super.onCreate(bundle);
	   requestWindowFeature(Window.FEATURE_NO_TITLE);
	   setContentView(GameRegistry.getLevelPack().levelPackCompletedLayout);
	   View continueButton = this.findViewById(GameRegistry.getLevelPack().levelPackCompletedView);
	   // The full image is the default, and it is replaced by the lite image when the provider
	   // reports a lite build.
	   int imageRes = GameRegistry.getLevelPack().completedImage;
	   
	   if (GameRegistry.getProvider(getApplicationContext()).isLite())
			imageRes = GameRegistry.getLevelPack().liteCompletedImage;
	   
	   ImageView image = (ImageView) findViewById(GameRegistry.getLevelPack().completedImageView);
	   GameBitmaps cache = GameBitmaps.getInstance(image.getContext());
	   image.setImageBitmap( cache.loadBitmap(imageRes) );
	   
	   progress = GameManager.getInstance(null);
	   
	   Pair stats = progress.getStats();
	   
	   DecimalFormat format = new DecimalFormat( "0.00" );
	   
	   TextView msg = (TextView) findViewById(GameRegistry.getLevelPack().levelPackCompletedText);
	   
	   msg.setText( "Congratulations!\n\nYou have completed this level pack.\nThe level took " +
			   format.format( stats.value ) + "s. \n\n" +
			   " Tap the screen to continue." );

	   this.marketButton = (LabyrinthButton) findViewById(GameRegistry.getLevelPack().marketButton);
	   this.doneButton = (LabyrinthButton) findViewById(GameRegistry.getLevelPack().doneButton);
	   // In the lite build the text names the lite game and drops the tap hint, because the
	   // continue view gets no listener and the two buttons are the way out.
	   if( GameRegistry.getProvider( getApplicationContext() ).isLite() ) {
		   msg.setText( "Congratulations!\nYou have completed Labyrinth Lite.\nThe level took " + format.format( stats.value ) + "s." );
		   
		   this.marketButton.setDrawables(GameRegistry.getLevelPack().marketButtonImage, GameRegistry.getLevelPack().marketButtonImagePressed );
		   this.marketButton.setBackgroundDrawable(this.getResources().getDrawable(GameRegistry.getLevelPack().marketButtonBackground));
		   // Each button gets its normal and pressed images, a background and this activity as
		   // callback. It is then made clickable and visible, because the full build leaves both
		   // buttons invisible.
		   this.marketButton.setCallback( this );
		   this.marketButton.setClickable(true);
		   this.marketButton.setVisibility(View.VISIBLE);
	      
		   this.doneButton.setDrawables(GameRegistry.getLevelPack().doneButtonImage, GameRegistry.getLevelPack().doneButtonImagePressed );
		   this.doneButton.setBackgroundDrawable(this.getResources().getDrawable(GameRegistry.getLevelPack().doneButtonBackground));
		   this.doneButton.setCallback( this );
		   this.doneButton.setClickable(true);
		   this.doneButton.setVisibility(View.VISIBLE);
	   }  else {
		   msg.setText( "Congratulations!\n\nYou have completed this level pack.\nThe level took " + format.format( stats.value ) + "s. \n\n" +" Tap the screen to continue." );
	      
		   // In the full build the whole continue view closes the screen through onClick. Both
		   // buttons are hidden but keep their layout space, since INVISIBLE is used rather than
		   // GONE.
		   continueButton.setOnClickListener(this);
	      
		   this.marketButton.setVisibility(View.INVISIBLE);
		   this.doneButton.setVisibility(View.INVISIBLE);
	   } 
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      Context context = this.getBaseContext();
      // Item id 2 is matched in onOptionsItemSelected, where it only finishes this screen.
      this.levelSelectItem = menu.add(Menu.NONE, 2, Menu.NONE, "Level Select");
      this.levelSelectItem.setIcon(context.getResources().getDrawable(GameRegistry.getLevelPack().levelSelectIcon));
      return super.onCreateOptionsMenu(menu);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      switch (item.getItemId()) { 
         case 2: 
            this.finish();
            break; 
      }
      return super.onOptionsItemSelected(item);
   }
}
