/*
 * Deck builds memory-card images from photo files and keeps each numbered deck in its own
 * directory under the "storage" preference path. The constructor runs load, which reads the deck's
 * index file if it exists. addImage decodes a photo at reduced size, rotates it, crops it to a
 * square, rounds its corners, draws it onto a copy of the card front and writes it as imgN.png.
 * save writes the index file: the size as a single character, the name line, then an image-name
 * line and a source line per image. The static cardBitmap is shared by all instances and is
 * rebuilt after each save.
 */
package com.evvenia.photomemory;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 	The deck's images are stored in files. The deck's properties are in an index file.
 */
public class Deck {

	/**
	 * Shared by all decks. Built on each deck's first addImage and cleared in save, so the next
	 * build picks the card front again for the current screen.
	 */
	private static Bitmap cardBitmap;
	/**
	 * Card geometry set by prepareCardSize from the chosen card front; cardSize is the side of the
	 * square photo drawn onto it.
	 */
	private short cardWidth;
	private short sideMargin;
	private short topMargin;
	private short cornerRadius;
	private short cardSize;
	Context context;
	int deckId;
	File deckDir;	//every deck has its own directory
	File indexFile;	//a deck index file in the directory
	int size;
	String name;
	/**
	 * Parallel lists: entry i of imageNames and entry i of sources describe the same image, and
	 * both have size entries after load or addImage.
	 */
	List imageNames;
	List sources;
	/**
	 * Five preview views that showDeck fills with images 0 to 4.
	 */
	private static final int[] pixIds = { R.id.pix0, R.id.pix1, R.id.pix2, R.id.pix3, R.id.pix4 };

	/**
	 * Without an index file, load leaves the empty name, size 0 and empty lists set here, so a new
	 * deck starts empty.
	 */
	public Deck( Context context, int deckId ) {
		this.context = context;
		this.deckId = deckId;
		deckDir = deckDirectory(this.context, this.deckId);
		indexFile = new File(deckDir, "Set" + this.deckId + ".txt" );
		name = "";
		size = 0;
		imageNames = new ArrayList();
		sources = new ArrayList();
		load();
	}

	/**
	 * 	Counts the existing decks and removes deck directories without an index file.
	 * @param context The application context.
	 * @return  Returns number of decks.
	 */
	public static int countDecks( Context context ) {
		int num = 0;
		File dir;
		// Deck slots are numbered 0 to 4.
		for( int set = 0; set < 5; ++ set ) {
			dir = deckDirectory( context, set );
			if( new File( dir, "Set" + set + ".txt" ).exists() ) {
				++ num;
			} else if( dir.exists() ) {
				// A directory with no index file is removed as an unfinished deck.
				deleteDeck( context, set );
			}
		}
		return num;
	}

	public static boolean deckExists( Context context, int set ) {
		File dir = deckDirectory( context, set );
		return new File(dir, "Set" + set + ".txt" ).exists();
	}

	public static final void deleteDeck( Context context, int set ) {
		File dir = deckDirectory( context, set );
		File[] files = dir.listFiles();
		// The files are deleted first because File.delete removes only empty directories.
		for( File file : files ) {
			file.delete();
		}
		dir.delete();
	}

	private static File deckDirectory( Context context, int setNum ) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( context );
		return new File( prefs.getString( "storage", "" ),  "Set" + setNum );
	}

	private void prepareCardSize() {
		int width = context.getResources().getDisplayMetrics().widthPixels;
		// Picks the card front by screen width in pixels: below 350 the first, below 500 the
		// second, below 780 the third, otherwise the fourth.
		int resource = width < 350 ? R.drawable.cardfront1 : (width < 500 ? R.drawable.cardfront2 : (width < 780 ? R.drawable.cardfront3 : R.drawable.cardfront4));
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;		//Avoids density scaling of the image
		cardBitmap = BitmapFactory.decodeResource(context.getResources(), resource, options);
		cardWidth = (short)cardBitmap.getWidth();
		// Margins and corner radius are set only for the four card widths listed; any other width
		// gets zero for all three.
		switch( cardWidth ) {
			case 76: {
				sideMargin = 1;
				topMargin = 0;
				cornerRadius = 11;
				break;
			}
			case 112: {
				sideMargin = 4;
				topMargin = 2;
				cornerRadius = 13;
				break;
			}
			case 170: {
				sideMargin = 6;
				topMargin = 2;
				cornerRadius = 18;
				break;
			}
			case 384: {
				sideMargin = 11;
				topMargin = 5;
				cornerRadius = 36;
				break;
			}
			default: {
				sideMargin = 0;
				topMargin = 0;
				cornerRadius = 0;
			}
		}
		// For a 170-pixel card: 170 - 2*6 - 2 = 156.
		cardSize = (short)( cardWidth - 2 * sideMargin - topMargin );
	}

	/**
	 * Load a new image, apply frame and save card image
	 * @param source 	The image file path.
	 * @param code  	The image's orientation.
	 * @return  size 	Current deck size, or 0 if reading or saving failed.
	 */
	public int addImage( String source, int code ) {
		// cardSize is per instance, so every new Deck prepares again even while the shared bitmap
		// exists.
		if( cardBitmap == null || cardSize == 0 ) {
			prepareCardSize();
		}
		Bitmap pic;
		int inSampleSize = 1;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Reads only the photo's dimensions, without pixels, to choose the sample size.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(source, options);
		int imageHeight = options.outHeight;
		int imageWidth = options.outWidth;
		if( imageHeight > imageWidth ) {
			// Doubles inSampleSize until the shorter side fits within cardWidth times it; for a
			// 1200-pixel shorter side and a 170-pixel card it goes 1, 2, 4, 8.
			while (imageWidth > cardWidth * inSampleSize) {
				inSampleSize *= 2;
			}
		} else {
			while( imageHeight > cardWidth * inSampleSize ) {
				inSampleSize *= 2;
			}
		}
		options.inJustDecodeBounds = false;
		// Dividing by 4 decodes at a larger size than that fit: 8 becomes 2, so the 1200 side
		// decodes to 600. Results below 1 are treated by BitmapFactory as 1.
		options.inSampleSize = inSampleSize / 4;
		pic = BitmapFactory.decodeFile(source, options);
		// A file that does not decode, such as a damaged one, is not added.
		if( pic == null ) return 0;
		Matrix m = new Matrix();
		// code is used as the rotation in degrees.
		m.postRotate(code);
		pic = Bitmap.createBitmap( pic , 0, 0, pic.getWidth(), pic.getHeight(), m, true);
		int picWidth = pic.getWidth();
		int picHeight = pic.getHeight();
		// Half the difference between width and height: positive for landscape, negative for
		// portrait, zero for a square.
		int offset = picWidth - picHeight;
		offset /= 2;
		Bitmap squareImage = Bitmap.createBitmap( cardSize, cardSize, Bitmap.Config.ARGB_8888);
		Canvas squareCanvas = new Canvas( squareImage );
		int left, right, top, bottom;
		// The source rectangle is square. For 800x600, offset 100 gives left 80, right 720, top
		// -20, bottom 620: 640 by 640, centred across, reaching past the top and bottom edges.
		if( offset > 0 ) {
			left = (int) ( offset * 0.8F );
			right = (int) ( picWidth - offset * 0.8F );
			top = (int) ( -offset * 0.2F );
			bottom = (int) ( picHeight + offset * 0.2F );
		} else {
			// For 600x800, offset -100 gives top 24, bottom 664, left -20, right 620: 640 by 640,
			// with more cut from the bottom than the top. A square photo keeps its full rectangle.
			top = (int) ( -offset * 0.8F * 0.3F );
			bottom = (int) ( picHeight + offset * 0.8F * 1.7F );
			left = (int) ( offset * 0.2F );
			right = (int) ( picWidth - offset * 0.2F );
		}
		Rect clipRect = new Rect( left, top, right, bottom);
		Rect squareRect = new Rect( 0, 0, cardSize, cardSize );
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Scales the cropped rectangle into the cardSize square.
		squareCanvas.drawBitmap(pic, clipRect, squareRect, paint);
		pic.recycle();
		RectF rectF = new RectF(0, 0, cardSize, cardSize );
		// Painting the square through a shader with a rounded rectangle leaves the corners outside
		// cornerRadius transparent.
		BitmapShader shader = new BitmapShader(squareImage, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		paint.setColor(Color.BLACK);
		paint.setShader(shader);
		Bitmap roundImage = Bitmap.createBitmap( cardSize, cardSize, Bitmap.Config.ARGB_8888);
		Canvas roundCanvas = new Canvas( roundImage );
		roundCanvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
		squareImage.recycle();
		// Drawing goes on a mutable copy, so the shared card front stays unchanged for later
		// images.
		Bitmap combinedImage = cardBitmap.copy( Bitmap.Config.ARGB_8888, true );
		Canvas combinedCanvas = new Canvas( combinedImage );
		paint.reset();
		paint.setAntiAlias(true);
		// The photo is placed sideMargin pixels from both the left and the top.
		combinedCanvas.drawBitmap( roundImage, sideMargin, sideMargin, paint );
		roundImage.recycle();
		// mkdir creates only the deck directory itself, not its parents.
		deckDir.mkdir();
		try {
			// The file is numbered by the current size, so images are named img0, img1 and so on
			// in the order added. PNG ignores the quality value.
			FileOutputStream out = new FileOutputStream(imageFile(size));
			combinedImage.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch( Exception e ) {
			e.printStackTrace();
			// On a write failure, size and the lists stay unchanged.
			return 0;
		}
		combinedImage.recycle();
		// This name matches the file written through imageFile(size) before size is increased.
		imageNames.add("img" + size + ".png" );
		sources.add( source );
		++ size;
		return  size;
	}

	/**
	 * 	Provides a file reference for the specified image.
	 * @param imgId File id.
	 * @return  File reference.
	 */
	public File imageFile( int imgId ) {
		return new File(deckDir,"img" + imgId + ".png" );
	}

	public void showDeck( View target ) {
		// For a deck with fewer than five images, loadImage returns null for the missing files and
		// those views are cleared.
		for( short c = 0; c < pixIds.length; ++ c ) {
			((ImageView)target.findViewById( pixIds[ c ])).setImageBitmap( loadImage( c ));
		}
		((TextView)target.findViewById( R.id.deckName)).setText( name );
		((TextView)target.findViewById( R.id.deckSize)).setText( "" + size );
	}

	/**
	 * Returns true whenever the index file exists, even if reading it threw.
	 */
	public boolean load() {
		boolean good = false;
		imageNames = new ArrayList();
		sources = new ArrayList();
		if( indexFile.exists() ) {
			try {
				BufferedReader br = new BufferedReader( new FileReader( indexFile ));
				// The size is one character whose code is the count, as written by save.
				size = br.read();
				name = br.readLine();
				for( int n = 0; n < size; ++ n ) {
					imageNames.add( br.readLine() );
					sources.add( br.readLine() );
				}
				br.close();
			} catch( IOException e ) {
				e.printStackTrace();
			}
			good = true;
		}
		return good;
	}

	public String imagePath( int imgId ) {
		return deckDir.toString() + "/img"  + imgId + ".png";
	}

	public void save() {
		if( !indexFile.exists() ) {
			try {
				indexFile.createNewFile();
			} catch( IOException e ) {
				e.printStackTrace();
			}
		}
		try( BufferedWriter bw = new BufferedWriter( new FileWriter( indexFile ) ) ) {
			// write(int) writes a single character with this code, which load reads back with
			// read().
			bw.write( size );
			bw.write( name );
			bw.newLine();
			for( int i = 0; i < size; ++ i ) {
				bw.write( ( String ) imageNames.get( i ) );
				bw.newLine();
				bw.write( ( String ) sources.get( i ));
				bw.newLine();
			}
			bw.flush();
			bw.close();
			cardBitmap = null;
		} catch( IOException e ) {
			e.printStackTrace();
		}
	}

	/**
	 * Gives null when the file is missing or does not decode.
	 */
	public Bitmap loadImage( int imgId ) {
		return BitmapFactory.decodeFile( imagePath( imgId ) );
	}
}
