/*
 * Lets the user pick JPEG or PNG images from the device media store, browsed per folder, or take a
 * new photo, and returns the chosen file paths to the caller. The result uses result code
 * CODE_CHOOSE_PIC and a "pathList" string list extra. onCreate reads MaxCount and NeedCrop, wires
 * the grid adapter's callback, then getAllPicPath scans the media store on a worker thread and
 * hands the grouped lists to picGroup on the UI thread. A folder popup swaps the list the grid
 * shows. Camera and crop outputs go to files made by getPhotoPath, whose Uri-to-path entries in
 * photoPaths let onActivityResult turn the returned Uri back into a path.
 */
package com.evvinex.yoyolib.imageChoose.ActivityChoosePic;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.evvinex.lxb.R;
import com.evvinex.yoyolib.lib.help.BitmapDispose;
import com.evvinex.yoyolib.lib.help.DataDispose;
import com.evvinex.yoyolib.lib.view.photoview.PicturePreviewActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Single-select mode (MaxCount 1) returns on the first tap, optionally through the system crop
 * screen. Multi-select returns only when enter_btn is pressed.
 */
public class ChoosePicture extends Activity {
    private Activity activity;
    private GridView grid_view;
    private TextView now_folder;

    /**
     * Keys are a folder's absolute path or the all-pictures key "所有图片". Each list starts with
     * cameraPic, which is why every displayed count is size() - 1.
     */
    HashMap<String, ArrayList<PicGroupModel>> picGroup=new HashMap<>();
    /**
     * Placeholder entry with id -1, shared as the first element of every group list so it never
     * collides with a scanned image id, which starts at 0.
     */
    PicGroupModel cameraPic=new PicGroupModel("normal",-1);

    private String nowFolder="";

    private PopupWindow chooseFolderPopup;

    private PictureGridAdapter adapter;
    private LinearLayout close_this_page;
    private Button enter_btn;
    private TextView preview;
    /**
     * Running id given to each scanned image in query order. Selection callbacks report these ids
     * and the code maps them back to paths by matching model.id.
     */
    int count=0;
    public static final int CODE_CHOOSE_PIC = 1058;
    public static final int CODE_REQUEST_PIC=1059;
    /**
     * Defaults to 9. Replaced by the "MaxCount" extra in onCreate.
     */
    private int MaxCount=9;
    private boolean NeedCrop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_picture);
        activity=this;
        // Made before any camera launch so the output file's Uri and its photoPaths entry already
        // exist when CODE_TAKE_PHOTO returns.
        imageUri=getPhotoPath("camera_temp.jpg");

        // With no extras, getExtras() returns null, the NullPointerException is caught and the
        // defaults 9/false apply. If extras exist but lack a key, Bundle returns 0 or false, so
        // MaxCount becomes 0, not 9.
        try{
            MaxCount=getIntent().getExtras().getInt("MaxCount");
            NeedCrop=getIntent().getExtras().getBoolean("NeedCrop");
        }catch(Exception e){
            MaxCount=9;
            NeedCrop=false;
            e.printStackTrace();
        }

        grid_view=findViewById(R.id.grid_view);

        now_folder=findViewById(R.id.now_folder);
        close_this_page=findViewById(R.id.close_this_page);

        enter_btn=findViewById(R.id.enter_btn);
        preview=findViewById(R.id.preview);
        enter_btn.setText("确定(0/"+ MaxCount +")");

        // Seeds the all-pictures list with only the placeholder so the adapter gets a non-null
        // list before the background scan finishes.
        if(picGroup.get("所有图片")==null) {
            ArrayList<PicGroupModel> listItemModels = new ArrayList<>();
            listItemModels.add(cameraPic);
            picGroup.put("所有图片", listItemModels);
        }
        enter_btn.setVisibility(View.GONE);
        // Multi-select shows the confirm button and turns cropping off, since only the
        // single-select tap path can crop.
        if(MaxCount>1){
            enter_btn.setVisibility(View.VISIBLE);
            NeedCrop=false;
        }
        // Callback types as handled here: 0 is the camera tile, 1 is a selection change with picId
        // holding all selected ids, and any other value is a tap on one picture whose id is
        // picId.get(0).
        adapter=new PictureGridAdapter(activity, picGroup.get("所有图片"), new PictureGridAdapter.OnChoosePicListener() {
            @Override
            public void OnChooseClick(ArrayList<Integer> picId, int type) {
                if (type == 0) {
                    Intent takePhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The full-size photo is written to imageUri's file rather than returned as a
                    // thumbnail. The write grant lets the camera app write through a FileProvider
                    // Uri.
                    takePhoto.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    takePhoto.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    activity.startActivityForResult(takePhoto, CODE_TAKE_PHOTO);

                } else if (type == 1) {
                    enter_btn.setText("确定(" + picId.size() + "/" + MaxCount + ")");
                    // Keeps the adapter's selection list. enter_btn and preview later map these
                    // ids to paths.
                    choosePics = new ArrayList<>();
                    choosePics = picId;
                } else {
                    //单选时直接返回或裁剪所选图片，多选时预览图片
                    if (MaxCount == 1) {
                        String path="";
                        // Linear search by id. If nothing matches, path stays "".
                        for (PicGroupModel model : picGroup.get("所有图片")) {
                            if(model.id==picId.get(0)){
                                path=model.path;
                                break;
                            }
                        }
                        if(NeedCrop) {
                            // The crop output arrives later in onActivityResult under
                            // REQUEST_CLIP.
                            gotoClip("crop_temp.jpg", getUriFromPath(path));
                        } else{
                            ArrayList<String> bitPath=new ArrayList<>();
                            bitPath.add(path);
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putStringArrayList("pathList", bitPath);
                            intent.putExtras(bundle);
                            setResult(CODE_CHOOSE_PIC, intent);
                            finish();
                        }
                    } else {
                        // In multi-select a tap previews just the tapped image, at position 0.
                        ArrayList<String> viewBitArr = new ArrayList<>();
                        for (PicGroupModel model : picGroup.get("所有图片")) {
                            if (model.id == picId.get(0)) {
                                viewBitArr.add(model.path);
                                break;
                            }
                        }
                        Intent intent = new Intent();
                        intent.setClass(activity, PicturePreviewActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putStringArrayList("img_arr", viewBitArr);
                        bundle.putInt("position", 0);
                        bundle.putString("path", viewBitArr.get(0));
                        intent.putExtras(bundle);
                        activity.startActivity(intent);

                    }
                }
            }
        });
        // getAllPicPath runs after the adapter is set, because its UI-thread step calls
        // adapter.updateData.
        adapter.setMaxCount(MaxCount);
        now_folder.setText("所有");
        grid_view.setAdapter(adapter);
        getAllPicPath();
        onListener();
    }
    ArrayList<Integer> choosePics=new ArrayList<>();
    private void onListener() {
        enter_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> bitPath = new ArrayList<>();
                // Returned paths follow the order of choosePics. Ids with no matching model are
                // skipped.
                for (int picId : choosePics) {
                    for (PicGroupModel model : picGroup.get("所有图片")) {
                        if (model.id == picId) {
                            bitPath.add(model.path);
                            break;
                        }
                    }
                }

                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("pathList", bitPath);
                intent.putExtras(bundle);
                setResult(CODE_CHOOSE_PIC, intent);
                finish();
            }
        });
        close_this_page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> viewBitArr=new ArrayList<>();
                for(int picId:choosePics){
                    for(PicGroupModel model:picGroup.get("所有图片")){
                        if(model.id==picId) {
                            viewBitArr.add(model.path);
                            break;
                        }
                    }
                }
                // Nothing selected means no preview screen.
                if (viewBitArr.isEmpty()) {
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(activity,PicturePreviewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("img_arr", viewBitArr);
                bundle.putInt("position", 0);
                bundle.putString("path",viewBitArr.get(0));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        now_folder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the popup. Each show builds a new popup so it reflects the current
                // picGroup and nowFolder.
                if(chooseFolderPopup==null) {
                    showPopupWindow(v);
                } else if(chooseFolderPopup.isShowing()){
                    chooseFolderPopup.dismiss();
                } else{
                    showPopupWindow(v);
                }

            }
        });
    }

    /**
     * Queries image id, path, size and name ordered by newest modification first. Each image is
     * added to the all-pictures list and to its parent folder's list, and both lists get the
     * placeholder first.
     */
    private void getAllPicPath(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver contentResolver = getContentResolver();

                // 只查询jpg和png的图片
                Cursor cursor = contentResolver.query(uri, new String[]{
                        MediaStore.Images.Media._ID,
                        MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.SIZE,
                        MediaStore.Images.Media.DISPLAY_NAME}, MediaStore.Images.Media.MIME_TYPE+"=? or "+ MediaStore.Images.Media.MIME_TYPE+"=?",
                        new String[] { "image/jpeg", "image/png" }, MediaStore.Images.Media.DATE_MODIFIED+" desc");
                // Built as a local map and merged into picGroup only on the UI thread, so the
                // adapter never reads a half-filled map.
                final HashMap<String, ArrayList<PicGroupModel>> groups=new HashMap<>();
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String path=cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                        // The folder key is the image's parent directory, e.g.
                        // "/sdcard/DCIM/Camera" for "/sdcard/DCIM/Camera/a.jpg".
                        String parentFileName=new File(path).getParentFile().getAbsolutePath();

                        // Example: the first row gets id 0 and lands at index 1 of the
                        // all-pictures list, just after the placeholder.
                        PicGroupModel model=new PicGroupModel(path, count);

                        //所有图片
                        if(groups.get("所有图片")==null) {
                            ArrayList<PicGroupModel> listItemModels = new ArrayList<>();
                            listItemModels.add(cameraPic);
                            groups.put("所有图片", listItemModels);
                        }

                        groups.get("所有图片").add(model);

                        // A folder key equal to the all-pictures key is renamed so its images
                        // cannot merge into the combined list.
                        if(parentFileName.equals("所有图片")){
                            parentFileName="所有图片1";
                        }

                        //文件夹查询图片
                        if(groups.get(parentFileName)==null) {
                            ArrayList<PicGroupModel> listItemModels = new ArrayList<>();
                            listItemModels.add(cameraPic);
                            groups.put(parentFileName, listItemModels);
                        }

                        groups.get(parentFileName).add(model);
                        count++;
                    }
                    cursor.close();
                }
                // Reset so a later scan numbers images from 0 again.
                count=0;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // putAll replaces the seeded all-pictures list with the scanned one, which
                        // also begins with cameraPic.
                        picGroup.putAll(groups);
                        Iterator it = picGroup.keySet().iterator();
                        ArrayList<String> keyList=new ArrayList<>();
                        while(it.hasNext()){
                            keyList.add((String) it.next());
                        }
                        nowFolder="所有图片";
                        adapter.updateData(picGroup.get(nowFolder));
                        // Example: 12 scanned images give a list of size 13 and the label
                        // "所有图片(12)".
                        now_folder.setText(nowFolder+"("+(picGroup.get(nowFolder).size()-1)+")");
                    }
                });
            }
        }).start();
    }

    /**
     * Inflates a folder list over the grid. Picking a folder points the grid at that folder's list
     * and relabels now_folder.
     */
    private void showPopupWindow(View view) {

        View contentView = LayoutInflater.from(activity).inflate(
                R.layout.dialog_choose_folder, null);
        ListView folder_list=contentView.findViewById(R.id.folder_list);
        LinearLayout popup_bg=contentView.findViewById(R.id.popup_bg);
        FolderChooseAdapter folderListAdapter=new FolderChooseAdapter(activity, picGroup,
                new FolderChooseAdapter.OnClickFolderListener() {
                    @Override
                    public void OnFolderClick(String path) {
                        chooseFolderPopup.dismiss();
                        nowFolder=path;
                        adapter.updateData(picGroup.get(nowFolder));
                        // Keeps the text after the last "/", e.g. "/sdcard/DCIM/Camera" gives
                        // "Camera". The all-pictures key has no "/", so lastIndexOf gives -1 and
                        // the whole key stays.
                        String folderName = nowFolder.substring(nowFolder.lastIndexOf("/") + 1, nowFolder.length());
                        now_folder.setText(folderName + "(" + (picGroup.get(nowFolder).size() - 1) + ")");
                    }
                });
        folderListAdapter.setNowFolder(nowFolder);
        folder_list.setAdapter(folderListAdapter);
        // 设置好参数之后再show
        chooseFolderPopup = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        chooseFolderPopup.setAnimationStyle(R.style.bottom_menu_animation);

        Display defaultDisplay = activity.getWindowManager()
                .getDefaultDisplay();
        // Height is the screen minus 85dp, shown 45dp above the bottom edge, so it leaves room
        // around the popup.
        chooseFolderPopup.setHeight(defaultDisplay.getHeight() - DataDispose.dip2px(activity, 85));
        chooseFolderPopup.setWidth(defaultDisplay.getWidth());

        // Outside touches don't dismiss it, so popup_bg's click listener is what closes it.
        chooseFolderPopup.setOutsideTouchable(false);// 设置在外点击不消失
        // 这里是位置显示方式,在底部显示
        chooseFolderPopup.showAtLocation(view, Gravity.BOTTOM, 0,
                DataDispose.dip2px(activity, 45));
        popup_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseFolderPopup.dismiss();

            }
        });
    }

    /**
     * Set inside gotoClip and read under REQUEST_CLIP to find the crop file's path in photoPaths.
     */
    private Uri uriTempFile_crop;
    /**裁剪
     * @param imgName 裁剪结果文件名
     * @param take 待裁剪图片的Uri
     */
    private void gotoClip(String imgName,Uri take) {
        try {
            //启动系统裁剪
            Intent intent = new Intent();
            // An implicit crop action. If no app handles it, startActivityForResult throws
            // ActivityNotFoundException, which the catch below swallows, and the activity stays
            // open.
            intent.setAction("com.android.camera.action.CROP");
            intent.setDataAndType(take, "image/*");// take是已经选择的图片Uri
            intent.putExtra("crop", "true");
            // A 500:500 aspect with a 500x500 output gives a square crop of fixed size.
            intent.putExtra("aspectX", 500);// 裁剪框比例
            intent.putExtra("aspectY", 500);
            intent.putExtra("outputX", 500);// 输出图片大小
            intent.putExtra("outputY", 500);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uriTempFile_crop=getPhotoPath(imgName));
            // Attaching the output Uri as ClipData makes the read/write grant flags apply to that
            // Uri as well as to the input image.
            intent.setClipData(ClipData.newRawUri(MediaStore.EXTRA_OUTPUT, uriTempFile_crop));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
            activity.startActivityForResult(intent, REQUEST_CLIP);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private final int CODE_TAKE_PHOTO = 101;
    private final int REQUEST_CLIP = 102;
    Uri imageUri=null;
    /**
     * Maps every Uri made by getPhotoPath to its file path, since a FileProvider content Uri does
     * not expose the path itself.
     */
    private final HashMap<Uri, String> photoPaths=new HashMap<>();
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored and the picker stays open.
        if(RESULT_OK == resultCode){
            switch(requestCode){
                case CODE_TAKE_PHOTO:
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Path of camera_temp.jpg, registered when imageUri was created in
                            // onCreate.
                            String path=photoPaths.get(imageUri);
                            if(NeedCrop) { //裁剪拍摄照片
                                // Crops the captured photo instead. The final path then comes from
                                // the REQUEST_CLIP branch.
                                gotoClip("crop_temp.jpg", imageUri);
                            } else{ //无需裁剪
                                ArrayList<String> bitPath=new ArrayList<>();
                                bitPath.add(path);
                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                bundle.putStringArrayList("pathList", bitPath);
                                intent.putExtras(bundle);
                                setResult(CODE_CHOOSE_PIC, intent);
                                finish();
                            }
                        }
                    });
                    break;
                case REQUEST_CLIP:
                    // Path of crop_temp.jpg as recorded by getPhotoPath.
                    String path=photoPaths.get(uriTempFile_crop);
                    ArrayList<String> bitPath=new ArrayList<>();
                    bitPath.add(path);
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putStringArrayList("pathList", bitPath);
                    intent.putExtras(bundle);
                    setResult(CODE_CHOOSE_PIC, intent);
                    finish();
                    break;
            }
        }
    }



    /**
     * Builds "<external storage or app files dir>/evvinex/lib/Image/<fileName>". The same name
     * always gives the same file, so each new photo or crop overwrites the last. Returns null if
     * the directory cannot be created.
     */
    private Uri getPhotoPath(String fileName){
        String path = "";
        File destDir=null;
        try{
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                path=Environment.getExternalStorageDirectory().getPath()+"/evvinex/lib";
            }else {
                path=this.getFilesDir().getPath() + "/evvinex/lib";
            }
            path+="/Image/";
            destDir = new File(path);
            if (!destDir.exists()) {
                destDir.mkdirs();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        try{
            File dir = new File(path);
            if (!dir.exists() && !dir.mkdirs()) {
                return null;
            }
            destDir=new File(dir.getPath()+"/"+fileName);
        }catch(Exception e){
            e.printStackTrace();
        }
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(activity,
                    activity.getApplicationContext().getPackageName() + ".provider", destDir);
        } else {

            uri = Uri.fromFile(destDir);
        }
        // Recorded so onActivityResult can turn the Uri back into a path.
        photoPaths.put(uri, destDir.getPath());
        return uri;

    }

    /**
     * Same Uri choice as getPhotoPath, without recording the path in photoPaths.
     */
    private Uri getUriFromPath(String path){
        File destDir=new File(path);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(activity,
                    activity.getApplicationContext().getPackageName() + ".provider", destDir);
        } else {
            return Uri.fromFile(destDir);
        }
    }

    /**
     * Reads the EXIF orientation and loads the bitmap through BitmapDispose with maxLong, then
     * rotates it upright. Only the 90, 180 and 270 tags rotate. Any other tag, or an IOException,
     * leaves degree 0 and returns the loaded bitmap as is.
     */
    public static Bitmap getBitmapWithRightRotation(String path, int maxLong) {
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // 將旋轉角度取出以方便做後續的旋轉調整
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {

            e.printStackTrace();
        }
        Bitmap bitmap=BitmapDispose.getBitmapWithWidth(path, maxLong);
        if (degree == 0) {
            //無須旋轉
            return bitmap;
        } else {
            //需要旋轉
            //定義要輸出的圖檔
            Bitmap bitmap2 = null;
            // 宣告一個接收圖片旋轉後的Matrix
            Matrix matrix = new Matrix();
            //設定旋轉方向
            matrix.postRotate(degree);
            // An OutOfMemoryError leaves bitmap2 null, and the unrotated bitmap is returned
            // instead.
            try {
                // 依Matrix旋轉原始bitmap並輸出
                bitmap2 = Bitmap.createBitmap(bitmap, 0, 0,bitmap.getWidth(), bitmap.getHeight(), matrix,
                        true);
            } catch (OutOfMemoryError e) {
            }
            if (bitmap2 == null) bitmap2 = bitmap;
            // createBitmap can return the same instance. Only a distinct original is recycled, so
            // the returned bitmap is never recycled.
            if (bitmap != bitmap2) {
                //當原始圖檔和旋轉後圖檔不一樣時則回收原始圖檔
                bitmap.recycle();
            }
            return bitmap2;
        }
    }


    /**
     * Shows how a caller launches single-select with cropping. The result comes back with result
     * code CODE_CHOOSE_PIC and the "pathList" extra.
     */
    protected void useIntro() {
        Intent intent = new Intent(activity, ChoosePicture.class);

        Bundle bundle = new Bundle();
        bundle.putInt("MaxCount", 1);
        bundle.putBoolean("NeedCrop", true);

        intent.putExtras(bundle);
        startActivityForResult(intent, CODE_REQUEST_PIC);
    }
}
