/*
 * Runs ID card recognition on an image file and turns the result into a FrontIDCardEntity or
 * BackIDCardEntity delivered to an IRecogStatusListener. recognizeCard copies the input to
 * .trim.jpg in mTmpDir, recognizes that copy, rotates it in place when the result reports an
 * angle, crops the head and each text line from it into the same directory, and may finally trim
 * and re-encode the copy itself. initICCardRecognizer and releaseICCardRecognizer delegate to one
 * static instance, and static fields hold timing and image size between steps.
 */
package com.pelrofen.icrecog.sdk;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.util.Log;

import com.pelrofen.icrecog.sdk.internal.BaseRecognizer;
import com.pelrofen.icrecognizer.ICCardRecognizer;
import com.pelrofen.scanner.ScannerEngine;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ICCardUtil extends BaseRecognizer {



	/**
	 * Single instance through which the static init and release calls reach BaseRecognizer.
	 */
	private static ICCardUtil instance = new ICCardUtil();

	/**
	 * Gates writing item_<type>.jpg crops and filling the crop maps.
	 */
	private static boolean saveItemImages = true;//是否需要保存Items

	/**
	 * Wall-clock bounds around recognizeCardJpg; their difference becomes the entity's
	 * regtimeString in milliseconds.
	 */
	private static long recognizeStartTime = 0, recognizeEndTime = 0;

  /**
   * Set from the rotated copy's decoded bounds and used to adjust the head box.
   */
  private static int imgWidth, imgHeight; 								//裁边图像宽，高

	/**
	 * On an error dest is deleted, so recognition finds no file and reports an error instead of
	 * reading an earlier card's copy.
	 */
	private static void copyFile(File src, File dest) {
		// Copies in 1 KB chunks; try-with-resources closes both streams on every path, including
		// the delete paths.
		try (FileInputStream in = new FileInputStream(src);
			 FileOutputStream out = new FileOutputStream(dest)) {
			byte[] buffer = new byte[1024];
			int length;
			while ((length = in.read(buffer)) != -1) {
				out.write(buffer, 0, length);
			}
		} catch (FileNotFoundException fnfe) {
			dest.delete();
			return;
		} catch (IOException ioe) {
			dest.delete();
			return;
		}
	}

	/**
	 * Deletes libName from the app's private libs directory, which getDir creates if absent;
	 * exceptions are only printed.
	 */
	public static void clearOldFile(Context context, final String libName){
		try {
			File dir = context.getDir("libs", Context.MODE_PRIVATE);
			File f = new File(dir, libName);
			if(f.exists()){
				f.delete();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private static void trimAndEnhanceCard(String ImgPath)
	{
		long start, finish;
		start = System.currentTimeMillis();
		int[] border = new int[8];
		// A handle from 0 down to -4 ends the method without touching the file; any other value
		// goes on to corner detection.
		int handleDecodeImageS = ScannerEngine.decodeImageS(ImgPath);
		
		if ( handleDecodeImageS <= 0 && handleDecodeImageS > -5) {
		    return;
		}
		int threadContext_cmp = ScannerEngine.initThreadContext();
		// Every early exit from here on releases both the image handle and the thread context
		// taken above.
		if(ScannerEngine.detectImageS(threadContext_cmp, handleDecodeImageS, border, 0) <= 0)
		{
			ScannerEngine.releaseImageS(handleDecodeImageS);
			ScannerEngine.destroyThreadContext(threadContext_cmp);	//边角检测失败
			return;
		}

		// border holds four corner points as x,y pairs; width and height each take the smaller of
		// two opposite edges, made positive below.
		float width = Math.min((float)(border[2] - border[0]), (border[4] - border[6]));
		float height = Math.min((float)(border[5] - border[3]) , (border[7] - border[1]));
		if (width < 0) {
			width = 0-width;
		}
		if (height < 0) {
			height = 0-height;
		}
		// Aspect check: a landscape ratio must lie within 0.2 of 1.585185185 and a portrait one
		// within 0.2 of its reciprocal 0.630841121. For example, 800 by 500 gives 1.6, off by
		// 0.015, so trimming goes ahead; 500 by 500 gives 1, takes the portrait branch, is off by
		// 0.369 and aborts. A height near 0 skips the check.
		if (height > 0.001) {			
			float ratio = width/height;
			if (ratio > 1) {
				float diff = Math.abs(1.585185185f - ratio);
				if (diff > 0.2) {
					ScannerEngine.releaseImageS(handleDecodeImageS);
					ScannerEngine.destroyThreadContext(threadContext_cmp);	//边角异常
					return ;				
				}
			} else {
				float diff = Math.abs(0.630841121f - ratio);
				if (diff > 0.2) {
					ScannerEngine.releaseImageS(handleDecodeImageS);
					ScannerEngine.destroyThreadContext(threadContext_cmp);	//边角异常
					return ;				
				}
			}
		}

		ScannerEngine.trimImageS(threadContext_cmp, handleDecodeImageS, border);
		
		// Encodes over ImgPath itself, so callers find the trimmed image at the same path.
		ScannerEngine.encodeImageS(handleDecodeImageS, ImgPath, 80);
		ScannerEngine.releaseImageS(handleDecodeImageS);
		ScannerEngine.destroyThreadContext(threadContext_cmp);

		finish = System.currentTimeMillis();
		long costTime = finish - start;
		Log.d("XXXX", "trimAndEnhanceCard costTime="+costTime);
	}
	
	/**
	 * 根据输入的图像和坐标，裁切指定图像
	 * @param imgPath 原始图像路径
	 * @param itemBorder 裁切的边框，包含x,y,宽，高
	 * @param outPath 输出的图像路径
	 */
	public static void cropImgByBorder(String imgPath,  int[] itemBorder, String outPath)
	{
	    // itemBorder is x, y, width, height; any value of 0 or below skips the crop and writes
	    // nothing.
	    if(itemBorder[0] <= 0 || itemBorder[1] <= 0 || itemBorder[2] <= 0 || itemBorder[3] <= 0)
	    	return;
		BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap img = BitmapFactory.decodeFile(imgPath, options);
        if (img != null) 
        {
        	Bitmap finalImage = null;
            try
            {
            	int div = 0;
            	// y is counted from the image bottom: image height 1000, y 100 and box height 50
            	// give a top row of 850.
            	div  = img.getHeight() - itemBorder[1] - itemBorder[3];
            	// A box reaching past the bitmap makes createBitmap throw; the catch prints it and
            	// no output file is written.
            	finalImage = Bitmap.createBitmap(img, itemBorder[0],div, itemBorder[2], itemBorder[3], new Matrix(), false);
                
                if (finalImage != null) 
                {	                	
                	try (FileOutputStream out = new FileOutputStream(outPath)) {
                		finalImage.compress(Bitmap.CompressFormat.JPEG, 100, out);
                	}
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                img.recycle();
            }
            finally
            {
                if (finalImage != null)
                	finalImage.recycle();
            }
        }
	}

	/**
	 * 初始化身份证图像识别类
	 * @return 初始化状态
	 */
	public static int initICCardRecognizer(Application context,
			final String idCardType, int directory, File tempFile) {
		// Forwards to the singleton, with directory placed before idCardType to match
		// initRecognizer's order, and returns its status.
		return instance.initRecognizer(context, directory,idCardType,tempFile);
	}

	public static void releaseICCardRecognizer() {
		instance.releaseRecognizer();

	}

	/**
	 * Returns at once when the listener is null; otherwise each path below ends in one listener
	 * callback.
	 */
	public static void recognizeCard(String imgPath, boolean bSaveHead, boolean bSaveTrim, IRecogStatusListener iRecogStatusListener) {
		if(iRecogStatusListener == null)
			return;

		ICCardRecognizer.ResultCard myResultCard = new ICCardRecognizer.ResultCard();

    // -1 matches no branch below, so if recognition leaves it unchanged the call reports error
    // 100.
    myResultCard.cardType = -1;

		File file = new File(imgPath);

		String tempFilePath = mTmpDir.getAbsolutePath() + File.separator + ".trim.jpg";
		File tempFile = new File(tempFilePath);

		// Every later step reads and rewrites this copy, never the caller's file.
		copyFile(file,tempFile);

		CommonUtil.webLoginfo += "trimImgPath:"+tempFilePath+"\n";
		
		recognizeStartTime = System.currentTimeMillis();
		
		CommonUtil.webLoginfo += "picPath:" + tempFilePath + "\n";
		int ret = ICCardRecognizer.recognizeCardJpg(tempFilePath,myResultCard);

		CommonUtil.webLoginfo += "ret:"+ret+"\n" ;
		
		recognizeEndTime = System.currentTimeMillis();

		if (ret > 0) {
			// A nonzero angle rewrites the copy turned by 360 - rotAngle (rotAngle 90 gives 270),
			// so later steps read the rotated image.
			if (myResultCard.rotAngle != 0) {
				ScannerEngine.scaleImage(tempFilePath, tempFilePath, 1.0f,
						360 - myResultCard.rotAngle, 90);
			}
		} else if (ret < 0)
		{
			// A negative result goes to the listener as is; a result of 0 continues and the card
			// type decides the outcome.
			iRecogStatusListener.onRecognizeError(ret);
			return;
		}
		//裁切头像（正面卡片类型为 1、0、7）
		String headFileName = null;
		if(bSaveHead && (myResultCard.cardType == 1 || myResultCard.cardType == 0 || myResultCard.cardType == 7))
		{
			headFileName = mTmpDir.getAbsolutePath() + File.separator + "head.jpg";

			Log.e("headPath:",headFileName);

			// Removing an earlier head.jpg keeps the existence check near the end from reporting a
			// stale head when this crop fails.
			File f = new File(headFileName);
			if (f.exists()) {
				f.delete();
			}

			// 只读取图像尺寸
			BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
			// A bounds-only decode reads width and height without allocating pixels; outWidth
			// stays -1 for an undecodable file, leaving imgSize null and the head box unadjusted.
			boundsOptions.inJustDecodeBounds = true;
			boundsOptions.inSampleSize = 1;
			BitmapFactory.decodeFile(tempFilePath, boundsOptions);
			int[] imgSize;
			if (!boundsOptions.mCancel && boundsOptions.outWidth != -1 && boundsOptions.outHeight != -1) {
				imgSize = new int[]{boundsOptions.outWidth, boundsOptions.outHeight};
			} else {
				imgSize = null;
			}

			if (imgSize != null) {
				imgHeight = imgSize[1];
				imgWidth = imgSize[0];
				float maxSide = Math.max(imgHeight, imgWidth);
				Log.e("adjustHead HEAD:", myResultCard.headLeft+","+myResultCard.headTop+","+myResultCard.headWidth+","+myResultCard.headHeight);
				Log.e("adjustHead", "maxSide:" + maxSide + ",img_width:" + imgWidth + ",img_height:" + imgHeight);

				//头像超出图像宽度时，坐标系旋转：左上互换，宽高互换
				if (myResultCard.headLeft + myResultCard.headWidth > imgWidth) {
					// A box past the right edge is treated as transposed: left and top swap, and
					// so do width and height.
					int x = myResultCard.headLeft;
					myResultCard.headLeft = myResultCard.headTop;
					myResultCard.headTop = x;

					x = myResultCard.headWidth;
					myResultCard.headWidth = myResultCard.headHeight;
					myResultCard.headHeight = x;
					Log.e("adjustHead HEAD22:", myResultCard.headLeft+","+myResultCard.headTop+","+myResultCard.headWidth+","+myResultCard.headHeight);
				}
				else {
					if (maxSide > 1280.0f) {
						// Converts top from bottom-origin: image height 600, top 100 and box
						// height 150 give 350.
						myResultCard.headTop = imgHeight - myResultCard.headTop - myResultCard.headHeight;//需要翻转头像
						myResultCard.headLeft = (int) (myResultCard.headLeft * 1.0f);
						myResultCard.headTop = (int) (myResultCard.headTop * 1.0f);
						myResultCard.headWidth = (int) (myResultCard.headWidth * 1.0f);
						myResultCard.headHeight = (int) (myResultCard.headHeight * 1.0f);
					} else {
						myResultCard.headTop = imgHeight - myResultCard.headTop - myResultCard.headHeight;//需要翻转头像
					}

					//正方形头像框向外扩展
					if (myResultCard.headWidth == myResultCard.headHeight) {
						// A square box grows: width 100 gives left -10, width 120, height 144 and
						// top -28, since 144 / 5 is 28 in integer division.
						myResultCard.headLeft -= myResultCard.headWidth / 10;
						myResultCard.headWidth += myResultCard.headWidth / 5;
						myResultCard.headHeight = myResultCard.headWidth + myResultCard.headWidth / 5;
						myResultCard.headTop -= myResultCard.headHeight / 5;
					}
				}
			}

			// Full decode for the crop; an out-of-range box makes createBitmap throw, which is
			// printed and leaves no head file.
			Bitmap tempBitmap =  BitmapFactory.decodeFile(tempFilePath, new BitmapFactory.Options());
			if (tempBitmap != null) {
				try
				{
					Log.e("HEAD:",myResultCard.headLeft+","+myResultCard.headTop+","+myResultCard.headWidth+","+myResultCard.headHeight+",rotation:"+myResultCard.rotAngle);
					Bitmap img = Bitmap.createBitmap(tempBitmap, myResultCard.headLeft, myResultCard.headTop,
							myResultCard.headWidth, myResultCard.headHeight, new Matrix(), false);

					if(img != null)
					{
						try (FileOutputStream out = new FileOutputStream(headFileName)) {
							img.compress(Bitmap.CompressFormat.JPEG, 90, out);
						}
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		} else
		{
			headFileName = null;
    }

    // Types 1, 0 and 7 are fronts and 2 is a back; any other type reports error 100.
    if ((myResultCard.cardType == 1
      || myResultCard.cardType == 0
      || myResultCard.cardType == 7))     {
			Map<Integer, String> itemCropPathMap = new HashMap<Integer, String>();

			FrontIDCardEntity frontIDCard = new FrontIDCardEntity();
			frontIDCard.setRegtimeString((recognizeEndTime-recognizeStartTime)+"");
			for (int n = 0; n < myResultCard.iLineNum; n++) {
        int lineType = myResultCard.items[n].pLineType;
        String lineText = myResultCard.items[n].pLineText;
        // getThePos gives x, y, width, height for this line type, in the bottom-origin form that
        // cropImgByBorder reads.
        int[] itemBorder = myResultCard.getThePos(lineType);

				switch (lineType) {
        case 0://身份证号码
					frontIDCard.idnumber = lineText;
        break;

      case 1://姓名
					frontIDCard.name = lineText;
        break;

      case 2://性别
					frontIDCard.sex = lineText;
        break;

      case 3://民族
					frontIDCard.nation = lineText;
        break;

      case 4://出生年月
					frontIDCard.birthday = lineText;
        break;

			case 5://地址
				frontIDCard.address = lineText;

				// Addresses of 12 to 23 characters get a box three lines tall: y 300 and height 40
				// become y 220 and height 120, so with bottom-origin y the top edge stays at 340
				// and the box extends two line heights down; y is lowered only if it stays
				// positive.
				if(lineText.length() > 11 && lineText.length() <= 23) {
					if(itemBorder[1] - 2*itemBorder[3] > 0)
						itemBorder[1] -= 2*itemBorder[3];
					itemBorder[3] *= 3;
				}
				break;
				}
				
				if(saveItemImages)
        {
					// One file per line type, so a repeated type overwrites both the file and its
					// map entry.
					String imgItemPath = mTmpDir.getAbsolutePath() + File.separator + "item_" + lineType +".jpg";
					// Negative line types get no crop and no map entry.
					if(lineType >= 0)
					{
						cropImgByBorder(tempFilePath, itemBorder, imgItemPath);
  					itemCropPathMap.put(lineType, imgItemPath);
					}
				}	
			}

			frontIDCard.setItemCropPathMap(itemCropPathMap);
			
			//裁边并增强图像
			if(bSaveTrim)
			{
        // Trimming rewrites the copy in place, so it runs only after every item crop has read the
        // untrimmed image.
        trimAndEnhanceCard(tempFilePath);
				File trimFile = new File(tempFilePath);
				if(trimFile.exists()  )
					frontIDCard.trimCard = tempFilePath;
			}
			// The head path is reported only if head.jpg was actually written.
			if (bSaveHead && !TextUtils.isEmpty(headFileName)) {
				File headFile = new File(headFileName);
				if (headFile.exists()) {
					frontIDCard.head = headFileName;
				}
			}
			iRecogStatusListener.onRecognizeIDCardFront(frontIDCard);
	  }
    else if (myResultCard.cardType == 2)
    {

      BackIDCardEntity backIDCard = new BackIDCardEntity();
      backIDCard.setRegtimeString((recognizeEndTime-recognizeStartTime)+"");

			Map<Integer, String> itemCropPathMap = new HashMap<Integer, String>();
			// Only line types 7 and 15 are kept as text, but every non-negative type is still
			// cropped and mapped.
			for (int i = 0; i < myResultCard.iLineNum; i++) {
        int lineType = myResultCard.items[i].pLineType;
        String lineTypeText = myResultCard.items[i].pLineText;
        int[] pos = myResultCard.getThePos(lineType);

        switch (lineType) {
          case 7://有效期限
            backIDCard.validity = lineTypeText;
            break;

          case 15://签发机关
            backIDCard.issueAuthority = lineTypeText;
            break;
        }

        if (saveItemImages) {
          String imgItemPath = mTmpDir.getAbsolutePath() + File.separator
            + "item_" + lineType + ".jpg";
          if (lineType >= 0) {
            cropImgByBorder(tempFilePath, pos, imgItemPath);
            itemCropPathMap.put(lineType, imgItemPath);
                }
        }
      }

			backIDCard.setItemBackCropPathMap(itemCropPathMap);

			if (bSaveTrim) {
				trimAndEnhanceCard(tempFilePath);
				backIDCard.trimCard = tempFilePath;
      }

			iRecogStatusListener.onRecognizeIDCardBack(backIDCard);
	} else {
			// 100 signals a card type outside 0, 1, 2 and 7, including the unset -1.
			iRecogStatusListener.onRecognizeError(100);
    }
	}

}
