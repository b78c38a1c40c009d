/*
 * Lets the user rate an order's product and teacher, write comments, pick evaluation tags and
 * attach photos, then posts everything with OP 4005. On create it loads the product's tags with OP
 * 5554 into the LineBreakLayout. Photos come from the camera or the gallery after runtime
 * permission checks and are uploaded one at a time by PutDataIntoApp through UploadImage.
 * onUpLoadImageDone stores each server path for submission and each local path for the grid.
 * Submitting joins the server paths and the selected tag ids into comma-separated strings, and
 * success finishes with RESULT_OK.
 */
package com.bravavan.haha.mine;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.google.gson.Gson;
import com.bravavan.haha.App;
import com.bravavan.haha.R;
import com.bravavan.haha.adapter.AdapterAddPic;
import com.bravavan.haha.base.BaseActivity;
import com.bravavan.haha.net.AsynHttpRequest;
import com.bravavan.haha.net.JsonHttpRepFailListener;
import com.bravavan.haha.net.JsonHttpRepSuccessListener;
import com.bravavan.haha.response.BaseResponse;
import com.bravavan.haha.response.TagsResponse;
import com.bravavan.haha.tools.PhotoUtils;
import com.bravavan.haha.tools.UploadImage;
import com.bravavan.haha.tools.Utils;
import com.bravavan.haha.view.LineBreakLayout;
import com.bravavan.haha.view.MyGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.bravavan.haha.net.Const;

/**
 * findViewsInit registers this activity as UploadImage's done listener, so upload replies come
 * back to onUpLoadImageDone.
 */
public class EvaluateActivity extends BaseActivity implements UploadImage.OnUploadImageDoneListener
{
	/**
	 * Set in onCreate and cleared in onDestroy, so it is non-null only while an instance exists,
	 * and it holds the most recently created one.
	 */
	public static EvaluateActivity instance;
	private String oid;
	private String pid;
	private EditText etPath;
	private EditText etTeacher;

	private MyGridView myGridView;
	// 图片路径列表，用来显示在gridView上的，就是选择好图片之后添加到gridView显示
	public List<String> pathForShowList;
	// 图片路径列表，用来提交的，就是经过上传一次图片之后，将服务器端路径存入这个list
	public List<String> pathForSubmitList;

	/**
	 * The adapter is backed directly by pathForShowList, so changes to that list appear after
	 * notifyDataSetChanged.
	 */
	private AdapterAddPic adapterAddPic;

	private RatingBar rbPath;
	private RatingBar rbTeacher;

	// 用来显示评价标签的
	private LineBreakLayout lblEvaluate;
	/**
	 * Parsed tags are handed to lblEvaluate. The selected ones are read back from
	 * lblEvaluate.lableSelected when submitting.
	 */
	private List<TagsResponse> tagsList;

	/************************
	 * 照相机操作相关的成员变量
	 *************************/
	private Uri imageUri;
	// 拍照图片保存的本地文件
	private File photoFile = new File(Environment.getExternalStorageDirectory().getPath() + "/taoxue/image/photo.jpg");

	/**
	 * The permission codes match the cases in onRequestPermissionsResult, and the activity codes
	 * match onActivityResult. CODE_VIDEO_GALLERY_REQUEST has no case there, so a result for it is
	 * ignored.
	 */
	private static final int CAMERA_PERMISSIONS_REQUEST_CODE = 0x03;
	private static final int STORAGE_PERMISSIONS_REQUEST_CODE = 0x04;
	private static final int VIDEO_STORAGE_PERMISSIONS_REQUEST_CODE = 0x05;
	private static final int CODE_CAMERA_REQUEST = 0xa1;
	private static final int CODE_GALLERY_REQUEST = 0xa0;
	private static final int CODE_VIDEO_GALLERY_REQUEST = 0xa3;

	/**
	 * Shared by the pick handlers, PutDataIntoApp and onUpLoadImageDone. It must still name the
	 * uploaded file when the upload reports back, because that path is what the grid shows.
	 */
	private String uploadFilePath;
	private UploadImage uploadImage;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		instance = this;

		App.getInstance().addActivity(this);
		setContentView(R.layout.activity_evaluate);

		findViewsInit();

		// getTagsList sends pid, which findViewsInit reads from the intent, so it must run after
		// findViewsInit.
		getTagsList();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		instance = null;
	}

	private void findViewsInit()
	{
		setTitles("评价");
		oid = getIntent().getStringExtra("oid");
		pid = getIntent().getStringExtra("pid");

		etPath = (EditText)findViewById(R.id.et_evaluate_path_content);
		etTeacher = (EditText)findViewById(R.id.et_evaluate_teacher_content);
		myGridView = (MyGridView)findViewById(R.id.mgv_evaluate_pic);
		pathForShowList = new ArrayList<>();
		pathForSubmitList = new ArrayList<>();
		adapterAddPic = new AdapterAddPic(this, pathForShowList);
		myGridView.setAdapter(adapterAddPic);

		rbPath = (RatingBar)findViewById(R.id.rb_evaluate_path);
		rbTeacher = (RatingBar)findViewById(R.id.rb_evaluate_teacher);
		// 设置控件高度
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ratingbar_true);
		// Both rating bars take the star drawable's height with wrap_content width, and they share
		// this one LayoutParams object.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				bitmap.getHeight());
		rbPath.setLayoutParams(layoutParams);
		rbTeacher.setLayoutParams(layoutParams);

		uploadImage = new UploadImage(EvaluateActivity.this);

		// 上传图片成功后的监听
		uploadImage.setOnUploadImageDoneListener(this);

		findViewById(R.id.btn_evaluate_submit).setOnClickListener(this);

		// tagsList must exist before getTagsList runs, because its callback clears and refills it.
		tagsList = new ArrayList<>();
		lblEvaluate = (LineBreakLayout)findViewById(R.id.lbl_evaluate_path);
	}

	protected void getTagsList()
	{
		// 获取标签列表
		Map<String, String> map = new HashMap<>();
		map.put("OP", "5554");
		map.put("TYPE", "0");
		map.put("PRODUCTID", pid);

		AsynHttpRequest.httpPost(pd, EvaluateActivity.this, Const.BASE_URL, map,
				JSONArray.class,
				new JsonHttpRepSuccessListener<JSONArray>()
				{
					@Override
					public void onRequestSuccess(JSONArray obj, String descript)
					{
						try
						{
							// Clearing first keeps a repeated load from duplicating tags. With
							// zero tags the layout is hidden.
							tagsList.clear();
							int len = obj.length();
							int visibility = len <= 0 ? View.GONE : View.VISIBLE;
							lblEvaluate.setVisibility(visibility);
							for (int i = 0; i < len; i++)
							{
								JSONObject jsonObject = obj.getJSONObject(i);
								// Each element is turned back into a JSON string and mapped by
								// Gson. A bad element throws, and the catch below then skips
								// setLables2.
								TagsResponse tagsResponse = new Gson().fromJson(jsonObject.toString().trim(),
										TagsResponse.class);
								tagsList.add(tagsResponse);
							}

							lblEvaluate.setLables2(tagsList, false);
						} catch (Exception e)
						{
							e.printStackTrace();
						}
					}

					@Override
					public void onRequestFail(String status, String descript)
					{
						Utils.showToast(EvaluateActivity.this, descript);
					}
				}, new JsonHttpRepFailListener()
				{
					@Override
					public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData,
										Map<String, String> httpHeaders)
					{
						Utils.showToast(EvaluateActivity.this, "请求失败或解析数据错误");
					}
				});
	}

	// 从提交过来的图片路径列表里组装一个以逗号分隔的图片路径字符串
	private String getImgs()
	{
		// Example: server paths ["a.jpg", "b.jpg"] give "a.jpg,b.jpg". There is no comma after the
		// last item, and an empty list gives an empty string.
		StringBuffer stringBuffer = new StringBuffer();
		int size = pathForSubmitList.size();
		for (int i = 0; i < size; i++)
		{
			String path = pathForSubmitList.get(i);
			stringBuffer.append(path);
			if (i != size - 1)
			{
				stringBuffer.append(",");
			}
		}
		return stringBuffer.toString();
	}

	// 从已选标签列表里面组装一个以逗号分隔的标签id字符串
	private String getTags()
	{
		StringBuffer stringBuffer = new StringBuffer();
		// Joins the same way as getImgs, using the LABEL_ID of each selected tag; for example, ids
		// 3 and 7 give "3,7".
		int size = lblEvaluate.lableSelected.size();
		for (int i = 0; i < size; i++)
		{
			String id = lblEvaluate.lableSelected.get(i).LABEL_ID;
			stringBuffer.append(id);
			if (i != size - 1)
			{
				stringBuffer.append(",");
			}
		}
		return stringBuffer.toString();
	}

	protected void evaluateSubmit()
	{
		Map<String, String> map = new HashMap<>();
		// Nothing is validated here, so empty comments, no tags or no photos are sent as empty
		// strings. getRating returns a float, so GRADE and GRADE1 look like "4.0" or "3.5".
		map.put("OP", "4005");
		map.put("ORDERID", oid);
		// 评分
		map.put("GRADE", String.valueOf(rbPath.getRating()));
		// 晒照
		map.put("IMGS", getImgs());
		// 评论
		map.put("CONTENT", etPath.getText().toString().trim());
		// 标签
		map.put("LABEL_ID", getTags());
		// 商品id
		map.put("PRODUCTID", pid);
		// 老师评分
		map.put("GRADE1", String.valueOf(rbTeacher.getRating()));
		map.put("CONTENT1", etTeacher.getText().toString().trim());

		AsynHttpRequest.httpPost(pd, EvaluateActivity.this, Const.BASE_URL, map,
				BaseResponse.class,
				new JsonHttpRepSuccessListener<BaseResponse>()
				{
					@Override
					public void onRequestSuccess(BaseResponse obj, String descript)
					{
						try
						{
							Utils.showToast(EvaluateActivity.this, descript);
							// Success returns RESULT_OK and closes the screen. Failures only
							// toast, so the user can submit again.
							setResult(RESULT_OK);
							finish();
						} catch (Exception e)
						{
							e.printStackTrace();
						}
					}

					@Override
					public void onRequestFail(String status, String descript)
					{
						Utils.showToast(EvaluateActivity.this, descript);
					}
				}, new JsonHttpRepFailListener()
				{
					@Override
					public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData,
										Map<String, String> httpHeaders)
					{
						Utils.showToast(EvaluateActivity.this, "请求失败或解析数据错误");
					}
				});
	}

	@Override
	public void onUpLoadImageDone(String result)
	{
		try
		{
			// The dialog shown before the upload is dismissed first, then the reply's DATA.PATH is
			// read. A reply without it throws JSONException, and neither list changes.
			if (pd.isShowing())
			{
				pd.dismiss();
			}

			JSONObject jsonObject = new JSONObject(result);
			JSONObject dataObj = jsonObject.getJSONObject("DATA");
			String path = dataObj.getString("PATH");

			// 将服务器路径数据存入该list，用于提交
			pathForSubmitList.add(path);
			// 将本地路径显示到gridView，因为点击后是显示原图查看，所以显示在gridView上的路径没必要用服务器的。
			pathForShowList.add(uploadFilePath);
			// Both lists grow together here, so within this class the same index in each refers to
			// the same photo.
			adapterAddPic.notifyDataSetChanged();
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);

		switch (v.getId())
		{
			// 提交
			case R.id.btn_evaluate_submit:
				evaluateSubmit();

				break;
			default:
				break;
		}
	}

	/**************************
	 * 相机、图片库调用相关的方法
	 *******************************/
	// 照相
	public void autoObtainCameraPermission()
	{
		// Camera and storage-read permissions are requested together if either one is missing. The
		// rationale toast depends only on the camera permission.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
				|| ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) !=
				PackageManager.PERMISSION_GRANTED)
		{
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA))
			{
				Utils.showToast(this, "您已经拒绝过一次");
			}
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest
					.permission.READ_EXTERNAL_STORAGE}, CAMERA_PERMISSIONS_REQUEST_CODE);//自定义的code
		}
		else
		{
			if (hasSdcard())
			{
				// mkdirs creates the target folder so that the camera app can write photoFile.
				photoFile.getParentFile().mkdirs();
				imageUri = Uri.fromFile(photoFile);
				//通过FileProvider创建一个content类型的Uri
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
				{
					imageUri = FileProvider.getUriForFile(EvaluateActivity.this, "com.bravavan.haha.app.provider",
							photoFile);
				}

				PhotoUtils.takePicture(EvaluateActivity.this, imageUri, CODE_CAMERA_REQUEST);
			}
			else
			{
				Utils.showToast(EvaluateActivity.this, "设备没有SD卡！");
			}
		}
	}

	//运行时权限处理
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
										   @NonNull int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode)
		{
			case CAMERA_PERMISSIONS_REQUEST_CODE:
				// Only grantResults[0], the camera entry of the requested pair, is checked before
				// repeating the capture steps of autoObtainCameraPermission.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					if (hasSdcard())
					{
						photoFile.getParentFile().mkdirs();
						imageUri = Uri.fromFile(photoFile);
						//通过FileProvider创建一个content类型的Uri
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
						{
							imageUri = FileProvider.getUriForFile(EvaluateActivity.this,
									"com.bravavan.haha.app.provider", photoFile);
						}
						PhotoUtils.takePicture(EvaluateActivity.this, imageUri, CODE_CAMERA_REQUEST);
					}
					else
					{
						Utils.showToast(EvaluateActivity.this, "设备没有SD卡！");
					}
				}
				else
				{
					Utils.showToast(this, "请允许打开相机！！");
				}
				break;
			case STORAGE_PERMISSIONS_REQUEST_CODE:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					PhotoUtils.openPic(EvaluateActivity.this, CODE_GALLERY_REQUEST, false);
				}
				else
				{
					Utils.showToast(this, "请允许打操作SDCard！！");
				}
				break;
			case VIDEO_STORAGE_PERMISSIONS_REQUEST_CODE:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					PhotoUtils.openPic(EvaluateActivity.this, CODE_VIDEO_GALLERY_REQUEST, true);
				}
				else
				{
					Utils.showToast(this, "请允许打操作SDCard！！");
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed picks are dropped before any path handling.
		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
				case CODE_GALLERY_REQUEST:
					if (hasSdcard())
					{
						Uri newUri = Uri.parse(PhotoUtils.getPath(this, data.getData()));
						// Android 7.0及以上使用content://类型的Uri
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
						{
							newUri = FileProvider.getUriForFile(EvaluateActivity.this,
									"com.bravavan.haha.app.provider", new File(newUri.getPath()));
						}
						uploadFilePath = PhotoUtils.getPath(EvaluateActivity.this, newUri);
						uploadFilePath = uploadFilePath.replace("file:///", "");
						// Only a non-empty path starts an upload, and the dialog is shown only if
						// it is not already visible.
						if (!Utils.isEmpty(uploadFilePath))
						{
							if (!pd.isShowing())
							{
								pd.show();
							}
							new PutDataIntoApp().execute("");
						}
					}
					else
					{
						Utils.showToast(EvaluateActivity.this, "设备没有SD卡！");
					}
					break;
				case CODE_CAMERA_REQUEST:
					// The camera always writes to the single file photoFile; each shot is moved to a
					// file of its own, so the grid keeps showing every picture.
					File shot = new File(photoFile.getParent(), "photo" + System.currentTimeMillis() + ".jpg");
					photoFile.renameTo(shot);
					// From here the upload and the grid use the renamed file's path, not
					// photoFile.
					uploadFilePath = shot.getAbsolutePath();
					if (!Utils.isEmpty(uploadFilePath))
					{
						if (!pd.isShowing())
						{
							pd.show();
						}
						new PutDataIntoApp().execute("");
					}

					break;
				default:
					break;
			}
		}
	}

	// 选择晒照上传
	public void autoObtainStoragePermission()
	{
		// If read permission is already granted the gallery opens at once. Otherwise opening waits
		// for onRequestPermissionsResult.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager
				.PERMISSION_GRANTED)
		{
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
					STORAGE_PERMISSIONS_REQUEST_CODE);//自定义的code
		}
		else
		{
			PhotoUtils.openPic(EvaluateActivity.this, CODE_GALLERY_REQUEST, false);
		}
	}

	/**
	 * True only when the state is exactly MEDIA_MOUNTED, so a read-only mount returns false.
	 */
	public static boolean hasSdcard()
	{
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);  //判断sd卡是否存在
	}

	/**
	 * Runs the upload off the main thread. doInBackground ignores its parameters and returns null,
	 * and the lists are only updated in onUpLoadImageDone.
	 */
	class PutDataIntoApp extends AsyncTask<String, Integer, String>
	{

		@Override
		protected String doInBackground(String... params)
		{

			try
			{
				// uploadFilePath is read when the task runs, not when execute is called.
				uploadImage.uploadFile(new File(uploadFilePath));
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			try
			{
				this.cancel(true);
			} catch (Exception e)
			{
				e.printStackTrace();
			}

		}
	}
}
