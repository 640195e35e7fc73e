/*
 * Lets the user pick a vehicle type, upload photos into eight slots and submit them for
 * verification, or reload and resubmit one. The intent's story code picks the start mode: 1-5
 * loads vehicle-type data, 6 loads electric-vehicle data, anything else shows the type picker. A
 * slot tap stores its number in pos and opens the upload dialog, after a permission request on
 * Android M and later. The chosen path arrives in doAfterGetBitPath, which hands it to uploadImg.
 * Each successful upload puts the returned URL in imageUrlMap under the slot number, and the
 * submit methods read fixed keys from that map.
 */
package com.dratato.daldanix.Fragment.My;

import Tools.ScreenUtils;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.polites.android.GestureImageView;
import com.dratato.daldanix.Activity.LoginActivity;
import com.dratato.daldanix.R;
import com.dratato.daldanix.Tool.UIUtils;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import ppg.com.yanlibrary.okhttp.OkHttpUtils;
import ppg.com.yanlibrary.utils.CompressIamge;
import ppg.com.yanlibrary.utils.DensityUtil;
import ppg.com.yanlibrary.utils.SessionUtils;
import ppg.com.yanlibrary.utils.ToastUtil;
import ppg.com.yanlibrary.utils.imageloader.ImageLoader;
import ppg.com.yanlibrary.utils.json.JsonBaseBean;
import ppg.com.yanlibrary.utils.net.OkHttpCallBack;
import ppg.com.yanlibrary.widget.TopBarLayout;
import ppg.com.yanlibrary.widget.dialog.UploadDialog;

/**
 * Extends UploadingBitmapActivity and overrides its onCreateView and doAfterGetBitPath hooks; all
 * screen state is kept in the fields below.
 */
public class MyVetcActivity extends UploadingBitmapActivity {
    private RelativeLayout myVetcCar;
    private TextView personalState,gridview_title;
    /**
     * Photo groups switched by vehicle type: the picker shows xingsz and jiasz for codes 1-5, and
     * shengfz with dianChe for code 6.
     */
    private LinearLayout xingsz,jiasz,shengfz,dianChe;
    /**
     * rePost submits a first verification and reVetc a resubmit; a successful load of existing
     * data hides rePost and shows reVetc.
     */
    private CardView rePost,reVetc;
    private FrameLayout flTopAdd;
    private String intentToken;
    /**
     * Slot number (1-8) of the photo area last tapped. showDialog1 sets it and doAfterGetBitPath
     * reads it to route the picked image. It stays -1 until a slot is tapped, and with -1
     * doAfterGetBitPath does nothing.
     */
    private int pos = -1;
    private ImageView imageView1,imageView2,imageView3,imageView4,imageView5,imageView6,imageView7,imageView8;
    /**
     * The eight slot previews in slot order, filled by initReelVetc. It is used to wipe every
     * preview at once when the type changes and in onDestroy, so it must be built before either
     * runs.
     */
    private List<ImageView> imViewList;
    private String id="0";
    /**
     * Uploaded image URLs keyed by slot number as a string, "1" to "8". Keys 3-6 feed the
     * vehicle-type requests and keys 1, 2, 7 and 8 the electric-vehicle request. Re-uploading a
     * slot overwrites its key, so size() counts distinct slots, not uploads.
     */
    private Map<String, String> imageUrlMap = new HashMap<>();
    /**
     * carChoose is the chosen type code. It is -1 until the user picks a type or a load sets it
     * from the server, and is then 1-6 for picker choices (picker index plus one). Slot taps
     * require carChoose > 0 before opening the upload dialog.
     */
    private int carChoose=-1, myStory,story;
    private String VehicleType;
    private GestureImageView GestureImageView1, GestureImageView2,GestureImageView3, GestureImageView4, GestureImageView5, GestureImageView6, GestureImageView7, GestureImageView8;
    private View imageLayout;


    /**
     * Picker labels in code order: index i is type code i+1, so index 5, the last, is code 6.
     * Server story values are mapped back with items[story - 1].
     */
    final String[] items = {"待货私家车", "面包车", "加长面包车", "2.6米厢式货车", "4.2米厢式货车","电动车"};
    /**
     * Created lazily, on the first slot tap before Android M or once permission 999 is granted,
     * and reused after that.
     */
    UploadDialog dialog;
    private ProgressDialog xProgressDialog2 ;
    @Override
    protected void onCreateView(TopBarLayout topBar) {
        installButtomMenu();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myvetc);
        // Must run before the story branch below, which reads the field set here.
        getIntentData();
        flTopAdd=(FrameLayout) findViewById(R.id.top_add);
        gridview_title=(TextView)findViewById(R.id.gridview_title);
        myVetcCar = (RelativeLayout) findViewById(R.id.my_vetcCar);
        personalState = (TextView) findViewById(R.id.personal_state);
        xingsz = (LinearLayout) findViewById(R.id.xingsz);
        jiasz = (LinearLayout) findViewById(R.id.jiasz);
        shengfz = (LinearLayout) findViewById(R.id.shengfz);
        dianChe = (LinearLayout) findViewById(R.id.dianche);
        myVetcCar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MyVetcActivity.this);
                builder.setIcon(R.mipmap.alert_dark_frame);
                builder.setTitle("选择车型");
                // Single-choice picker with nothing preselected (-1); a tap both applies the
                // choice and closes the dialog.
                builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Changing the type drops every preview and every stored URL, so photos
                        // uploaded under one type are not submitted under another. After a change,
                        // a submit needs fresh uploads.
                        for (ImageView im : imViewList) {
                            if (im.getDrawable() != null) {
                                im.setImageDrawable(null);
                            }
                        }
                        imageUrlMap.clear();
                        // which == 5 is the last item, code 6: it shows the shengfz and dianChe
                        // groups instead of xingsz and jiasz. reVetc later tests shengfz
                        // visibility to pick its request, so these toggles also decide what a
                        // resubmit sends.
                        if (which == 5) {
                            xingsz.setVisibility(View.GONE);
                            jiasz.setVisibility(View.GONE);
                            dianChe.setVisibility(View.VISIBLE);
                            shengfz.setVisibility(View.VISIBLE);
                        } else {
                            shengfz.setVisibility(View.GONE);
                            xingsz.setVisibility(View.VISIBLE);
                            jiasz.setVisibility(View.VISIBLE);
                            dianChe.setVisibility(View.GONE);
                        }
                        Toast.makeText(MyVetcActivity.this,
                                "选择的是：" + items[which],
                                Toast.LENGTH_SHORT).show();
                        personalState.setText(items[which]);
                        // Stored as 1-6 so it matches the server story codes. For example, picking
                        // index 1 gives carChoose 2, and rePost then sends story=2 through
                        // verifyMsg.
                        carChoose = which + 1;
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        });
        // initReelVetc looks up rePost and reVetc, so it has to run before the branch below calls
        // rePost.setVisibility.
        initReelVetc();
        // story 1-5 are the vehicle types, 6 is the electric vehicle
        if (story >= 1 && story <= 5) {
            getInfo();
            xingsz.setVisibility(View.VISIBLE);
            jiasz.setVisibility(View.VISIBLE);
            dianChe.setVisibility(View.GONE);
            shengfz.setVisibility(View.GONE);myVetcCar.setVisibility(View.GONE);
        } else if (story == 6) {
            getDiancheInfo();
            xingsz.setVisibility(View.GONE);
            jiasz.setVisibility(View.GONE);
            dianChe.setVisibility(View.VISIBLE);
            myVetcCar.setVisibility(View.GONE);
        } else {
            xingsz.setVisibility(View.VISIBLE);
            jiasz.setVisibility(View.VISIBLE);
            dianChe.setVisibility(View.GONE);
            shengfz.setVisibility(View.GONE);
            myVetcCar.setVisibility(View.VISIBLE);
            rePost.setVisibility(View.VISIBLE);
        }
    }



    /**
     * Finds the eight slot views, the example overlay and the two submit cards, sizes the first
     * four slot layouts and wires every click handler. Slot n always pairs real_name_layoutN (tap
     * to upload), imageViewN (preview), real_name_txtN (show example) and GestureImageViewN
     * (example image).
     */
    private void initReelVetc() {
        imageView1 = (ImageView) findViewById(R.id.real_name_image1);
        imageView2 = (ImageView) findViewById(R.id.real_name_image2);
        imageView3 = (ImageView) findViewById(R.id.real_name_image3);
        imageView4 = (ImageView) findViewById(R.id.real_name_image4);
        imageView5 = (ImageView) findViewById(R.id.real_name_image5);
        imageView6 = (ImageView) findViewById(R.id.real_name_image6);
        imageView7 = (ImageView) findViewById(R.id.real_name_image7);
        imageView8 = (ImageView) findViewById(R.id.real_name_image8);
        imViewList = new ArrayList<>();
        imViewList.add(imageView1);
        imViewList.add(imageView2);
        imViewList.add(imageView3);
        imViewList.add(imageView4);
        imViewList.add(imageView5);
        imViewList.add(imageView6);
        imViewList.add(imageView7);
        imViewList.add(imageView8);
        // One overlay holds all eight example images; the txt handlers show it with a single image
        // visible, and delImage hides it again.
        imageLayout = findViewById(R.id.vetc_image_layout);
        GestureImageView1 = (GestureImageView) imageLayout.findViewById(R.id.vetc_image_exmple1);
        GestureImageView2 = (GestureImageView) imageLayout.findViewById(R.id.vetc_image_exmple2);
        GestureImageView3 = (GestureImageView) imageLayout.findViewById(R.id.vetc_image_exmple3);
        GestureImageView4 = (GestureImageView) imageLayout.findViewById(R.id.vetc_image_exmple4);
        GestureImageView5 = (GestureImageView) imageLayout.findViewById(R.id.vetc_image_exmple5);
        GestureImageView6 = (GestureImageView) imageLayout.findViewById(R.id.vetc_image_exmple6);
        GestureImageView7 = (GestureImageView) imageLayout.findViewById(R.id.vetc_image_exmple7);
        GestureImageView8 = (GestureImageView) imageLayout.findViewById(R.id.vetc_image_exmple8);
        ImageView delImage = (ImageView) findViewById(R.id.vetc_image_layout_del);
        delImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageLayout.setVisibility(View.GONE);
            }
        });
        View layout1 = findViewById(R.id.real_name_layout1);
        View layout2 = findViewById(R.id.real_name_layout2);
        View layout3 = findViewById(R.id.real_name_layout3);
        View layout4 = findViewById(R.id.real_name_layout4);
        View layout5 = findViewById(R.id.real_name_layout5);
        View layout6 = findViewById(R.id.real_name_layout6);
        View layout7 = findViewById(R.id.real_name_layout7);
        View layout8 = findViewById(R.id.real_name_layout8);
        // Slot layouts 1-4 share one params object: width w/2 and height w*4/12. For example, a
        // 1080 px screen where 5 dp is 15 px gives w = 1065, so each of these slots is 532 x 355
        // px. Margins are 5 raw pixels. Layouts 5-8 keep their XML size.
        int w = ScreenUtils.getScreenWidth(this) - DensityUtil.dip2px(this, 5);
        int h = w * 4 / 12;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w / 2, h);
        params.setMargins(5, 0, 5, 0);
        layout1.setLayoutParams(params);
        layout2.setLayoutParams(params);
        w = ScreenUtils.getScreenWidth(this) - DensityUtil.dip2px(this, 5);
        h = w * 4 / 6;
        new LinearLayout.LayoutParams(w, h);
        layout3.setLayoutParams(params);
        layout4.setLayoutParams(params);
        TextView txt1 = (TextView) findViewById(R.id.real_name_txt1);
        TextView txt2 = (TextView) findViewById(R.id.real_name_txt2);
        TextView txt3 = (TextView) findViewById(R.id.real_name_txt3);
        TextView txt4 = (TextView) findViewById(R.id.real_name_txt4);
        TextView txt5 = (TextView) findViewById(R.id.real_name_txt5);
        TextView txt6 = (TextView) findViewById(R.id.real_name_txt6);
        TextView txt7 = (TextView) findViewById(R.id.real_name_txt7);
        TextView txt8 = (TextView) findViewById(R.id.real_name_txt8);
        reVetc = (CardView) findViewById(R.id.re_vetc);
        rePost = (CardView) findViewById(R.id.re_post);
        // Each slot handler requires a type first (carChoose > 0), then opens the upload dialog
        // for its own slot number. Any exception thrown while opening it is turned into a toast
        // instead of reaching the framework. Handlers 2-8 below differ only in the slot number.
        layout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (carChoose > 0) {
                        showDialog1(1);
                    } else {
                        ToastUtil.toast2_bottom(MyVetcActivity.this, "请先选中车型");
                    }
                } catch (Exception e) {
                    ToastUtil.toast2_bottom(MyVetcActivity.this, "请勿频繁操作");
                }


            }
        });
        layout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (carChoose > 0) {
                        showDialog1(2);
                    } else {
                        ToastUtil.toast2_bottom(MyVetcActivity.this, "请先选中车型");
                    }
                } catch (Exception e) {
                    ToastUtil.toast2_bottom(MyVetcActivity.this, "请勿频繁操作");
                }


            }
        });
        layout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (carChoose > 0) {
                        showDialog1(3);
                    } else {
                        ToastUtil.toast2_bottom(MyVetcActivity.this, "请先选中车型");
                    }
                } catch (Exception e) {
                    ToastUtil.toast2_bottom(MyVetcActivity.this, "请勿频繁操作");
                }


            }
        });
        layout4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (carChoose > 0) {
                        showDialog1(4);
                    } else {
                        ToastUtil.toast2_bottom(MyVetcActivity.this, "请先选中车型");
                    }
                } catch (Exception e) {
                    ToastUtil.toast2_bottom(MyVetcActivity.this, "请勿频繁操作");
                }
            }
        });
        layout5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (carChoose > 0) {
                        showDialog1(5);
                    } else {
                        ToastUtil.toast2_bottom(MyVetcActivity.this, "请先选中车型");
                    }
                } catch (Exception e) {
                    ToastUtil.toast2_bottom(MyVetcActivity.this, "请勿频繁操作");
                }

            }
        });
        layout6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (carChoose > 0) {
                        showDialog1(6);
                    } else {
                        ToastUtil.toast2_bottom(MyVetcActivity.this, "请先选中车型");
                    }
                } catch (Exception e) {
                    ToastUtil.toast2_bottom(MyVetcActivity.this, "请勿频繁操作");
                }

            }
        });

        layout7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (carChoose > 0) {
                        showDialog1(7);
                    } else {
                        ToastUtil.toast2_bottom(MyVetcActivity.this, "请先选中车型");
                    }
                } catch (Exception e) {
                    ToastUtil.toast2_bottom(MyVetcActivity.this, "请勿频繁操作");
                }
            }
        });
        layout8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (carChoose > 0) {
                        showDialog1(8);
                    } else {
                        ToastUtil.toast2_bottom(MyVetcActivity.this, "请先选中车型");
                    }
                } catch (Exception e) {
                    ToastUtil.toast2_bottom(MyVetcActivity.this, "请勿频繁操作");
                }
            }
        });

        // Each example handler shows the overlay with only its own example visible. It sets the
        // bundled example image on first use, when the view has no drawable yet, so later taps
        // reuse it. Handlers 2-8 follow the same pattern with their own index.
        txt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageLayout.setVisibility(View.VISIBLE);
                GestureImageView1.setVisibility(View.VISIBLE);
                GestureImageView2.setVisibility(View.GONE);
                GestureImageView3.setVisibility(View.GONE);
                GestureImageView4.setVisibility(View.GONE);
                GestureImageView5.setVisibility(View.GONE);
                GestureImageView6.setVisibility(View.GONE);
                GestureImageView7.setVisibility(View.GONE);
                GestureImageView8.setVisibility(View.GONE);
                if (GestureImageView1.getDrawable() == null) {
                    GestureImageView1.setImageResource(R.mipmap.vetc1);
                }
            }
        });
        txt2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageLayout.setVisibility(View.VISIBLE);
                GestureImageView1.setVisibility(View.GONE);
                GestureImageView2.setVisibility(View.VISIBLE);
                GestureImageView3.setVisibility(View.GONE);
                GestureImageView4.setVisibility(View.GONE);
                GestureImageView5.setVisibility(View.GONE);
                GestureImageView6.setVisibility(View.GONE);
                GestureImageView7.setVisibility(View.GONE);
                GestureImageView8.setVisibility(View.GONE);
                if (GestureImageView2.getDrawable() == null) {
                    GestureImageView2.setImageResource(R.mipmap.vetc2);
                }
            }
        });
        txt3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageLayout.setVisibility(View.VISIBLE);
                GestureImageView1.setVisibility(View.GONE);
                GestureImageView2.setVisibility(View.GONE);
                GestureImageView3.setVisibility(View.VISIBLE);
                GestureImageView4.setVisibility(View.GONE);
                GestureImageView5.setVisibility(View.GONE);
                GestureImageView6.setVisibility(View.GONE);
                GestureImageView7.setVisibility(View.GONE);
                GestureImageView8.setVisibility(View.GONE);
                if (GestureImageView3.getDrawable() == null) {
                    GestureImageView3.setImageResource(R.mipmap.vetc3);
                }
            }
        });
        txt4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageLayout.setVisibility(View.VISIBLE);
                GestureImageView1.setVisibility(View.GONE);
                GestureImageView2.setVisibility(View.GONE);
                GestureImageView3.setVisibility(View.GONE);
                GestureImageView4.setVisibility(View.VISIBLE);
                GestureImageView5.setVisibility(View.GONE);
                GestureImageView6.setVisibility(View.GONE);
                GestureImageView7.setVisibility(View.GONE);
                GestureImageView8.setVisibility(View.GONE);
                if (GestureImageView4.getDrawable() == null) {
                    GestureImageView4.setImageResource(R.mipmap.vetc4);
                }
            }
        });
        txt5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageLayout.setVisibility(View.VISIBLE);
                GestureImageView1.setVisibility(View.GONE);
                GestureImageView2.setVisibility(View.GONE);
                GestureImageView3.setVisibility(View.GONE);
                GestureImageView4.setVisibility(View.GONE);
                GestureImageView5.setVisibility(View.VISIBLE);
                GestureImageView6.setVisibility(View.GONE);
                GestureImageView7.setVisibility(View.GONE);
                GestureImageView8.setVisibility(View.GONE);
                if (GestureImageView5.getDrawable() == null) {
                    GestureImageView5.setImageResource(R.mipmap.vetc5);
                }
            }
        });
        txt6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageLayout.setVisibility(View.VISIBLE);
                GestureImageView1.setVisibility(View.GONE);
                GestureImageView2.setVisibility(View.GONE);
                GestureImageView3.setVisibility(View.GONE);
                GestureImageView4.setVisibility(View.GONE);
                GestureImageView5.setVisibility(View.GONE);
                GestureImageView6.setVisibility(View.VISIBLE);
                GestureImageView7.setVisibility(View.GONE);
                GestureImageView8.setVisibility(View.GONE);
                if (GestureImageView6.getDrawable() == null) {
                    GestureImageView6.setImageResource(R.mipmap.vetc6);
                }
            }
        });
        txt7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageLayout.setVisibility(View.VISIBLE);
                GestureImageView1.setVisibility(View.GONE);
                GestureImageView2.setVisibility(View.GONE);
                GestureImageView3.setVisibility(View.GONE);
                GestureImageView4.setVisibility(View.GONE);
                GestureImageView5.setVisibility(View.GONE);
                GestureImageView6.setVisibility(View.GONE);
                GestureImageView7.setVisibility(View.VISIBLE);
                GestureImageView8.setVisibility(View.GONE);
                if (GestureImageView7.getDrawable() == null) {
                    GestureImageView7.setImageResource(R.mipmap.vetc7);
                }
            }
        });
        txt8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageLayout.setVisibility(View.VISIBLE);
                GestureImageView1.setVisibility(View.GONE);
                GestureImageView2.setVisibility(View.GONE);
                GestureImageView3.setVisibility(View.GONE);
                GestureImageView4.setVisibility(View.GONE);
                GestureImageView5.setVisibility(View.GONE);
                GestureImageView6.setVisibility(View.GONE);
                GestureImageView7.setVisibility(View.GONE);
                GestureImageView8.setVisibility(View.VISIBLE);
                if (GestureImageView8.getDrawable() == null) {
                    GestureImageView8.setImageResource(R.mipmap.vetc8);
                }
            }
        });
        // First submit, which needs exactly four uploaded slots. Types other than -1 and 6 go to
        // verifyMsg with the type code, and type 6 goes to postDianCheVerify. With no type chosen
        // (-1), or fewer or more slots, the user is prompted instead.
        rePost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imageUrlMap.size() == 4) {
                    if (carChoose != -1 & carChoose != 6) {
                        verifyMsg(imageUrlMap, carChoose);
                    } else if (carChoose == 6) {
                        postDianCheVerify(imageUrlMap);
                    } else {
                        ToastUtil.toast2_bottom(MyVetcActivity.this, "请选择车型，并上传图片");
                    }
                } else {
                    ToastUtil.toast2_bottom(MyVetcActivity.this, "请选择车型，并上传图片");
                }

            }
        });
        // Resubmit, where the visible group decides the request. With shengfz hidden, the
        // vehicle-type documents go to reVetcDriver; otherwise postDianCheVerify sends the
        // electric-vehicle ones after its own size check.
        reVetc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int visibility = shengfz.getVisibility();
                Log.e("shengfz.getVisibility()", visibility + "");
                if (shengfz.getVisibility() == View.GONE) {
                    reVetcDriver();
                } else {
                    postDianCheVerify(imageUrlMap);
                }

            }
        });


    }

    /**
     * Sends the vehicle-type verification with the intent token, slots 3 and 4 as jiashiz and
     * jiashif, 5 and 6 as xingshiz and xingshif, and the type code as story. The parameter id
     * hides the field of the same name.
     */
    private void verifyMsg(Map<String, String> imageUrlMap, int id) {
        // Debug logging only. It walks keys "1" up to the map size, and any key not in the map
        // prints as null.
        for (int i = 1; i < imageUrlMap.size() + 1; i++) {
            String s = imageUrlMap.get(i + "");
            Log.e("MyVetc", i + ":" + s);
        }
        // Tagged with this activity, with 10000 ms write, read and connect timeouts, network only
        // and no cache.
        OkHttpUtils
                .get()
                .url("http://app.example/Api/index/secret/YOUR_API_SECRET/Platform/ios/action/driver_certificates")
                .addParams("token", intentToken)
                .addParams("jiashiz", imageUrlMap.get("3"))
                .addParams("jiashif", imageUrlMap.get("4"))
                .addParams("xingshiz", imageUrlMap.get("5"))
                .addParams("xingshif", imageUrlMap.get("6"))
                .addParams("story", id + "")
                .tag(this)
                .build()
                .writeTimeOut(10000)
                .readTimeOut(10000)
                .connTimeOut(10000)
                .execute(this, new OkHttpCallBack.GetTaskCallBack(MyVetcActivity.this, "") {
                    @Override
                    public void onResponse(JsonBaseBean response) {
                        // A null status is treated as a network failure. Status "1" marks the
                        // title as verified, and any other status just shows the server's info
                        // text.
                        if (response.getStatus() != null) {
                            if (response.getStatus().equals("1")) {
                                ToastUtil.toast2_bottom(MyVetcActivity.this, response.getInfo());
                                gridview_title.setText("已认证");
                            } else {
                                ToastUtil.toast2_bottom(MyVetcActivity.this, response.getInfo());
                            }
                        } else {
                            ToastUtil.toast2_bottom(MyVetcActivity.this, "网络错误");
                        }
                    }
                }, OkHttpCallBack.CacheMode.ONLY_NETWORK);
    }


    /**
     * Reads the token used by most requests and the story code. story defaults to -1 when the
     * extra is missing, which onCreate treats as a new verification.
     */
    private void getIntentData() {
        Intent intent = getIntent();
        intentToken = intent.getStringExtra("token");
        story=intent.getIntExtra("story",-1);
    }

    /**
     * Loads an existing vehicle-type verification, taking the token from SessionUtils and using
     * the application context. On status "1" it fills previews 1-6 from the returned data,
     * restores carChoose and switches to resubmit mode by showing reVetc and hiding rePost. Any
     * other non-null status shows nothing.
     */
    private void getInfo() {
        OkHttpUtils
                .get()
                .url("http://app.example/Api/index/secret/YOUR_API_SECRET/Platform/ios/action/driverinfo")
                .addParams("token", SessionUtils.extractData(UIUtils.getContext(), "token"))
                .build()
                .execute(UIUtils.getContext(), new OkHttpCallBack.GetTaskCallBack(UIUtils.getContext(), "") {
                    @Override
                    public void onResponse(JsonBaseBean response) {
                        if (response.getStatus() != null) {
                            if (response.getStatus().equals("1")) {
                                gridview_title.setText("已认证");
                                ToastUtil.toast2_bottom(MyVetcActivity.this, response.getInfo());
                                JSONObject data=response.getJsonData().optJSONObject("data");
                                imageView1.setVisibility(View.VISIBLE);
                                getIimage(data.optString("cardz"),imageView1);
                                imageView2.setVisibility(View.VISIBLE);
                                getIimage(data.optString("cardf"),imageView2);
                                imageView3.setVisibility(View.VISIBLE);
                                getIimage(data.optString("jiashiz"),imageView3);
                                imageView4.setVisibility(View.VISIBLE);
                                getIimage(data.optString("jiashif"),imageView4);
                                imageView5.setVisibility(View.VISIBLE);
                                getIimage(data.optString("xingshiz"),imageView5);
                                imageView6.setVisibility(View.VISIBLE);
                                getIimage(data.optString("xingshif"),imageView6);
                                // Restoring carChoose from the server lets later slot taps pass
                                // their carChoose > 0 check. The range test keeps items[story - 1]
                                // in bounds: optInt gives 0 for a missing story, which is skipped,
                                // and 6 maps to items[5].
                                carChoose=data.optInt("story");
                                if (data.optInt("story")<7&&data.optInt("story")>0){
                                    personalState.setText(items[data.optInt("story")-1]);
                                }
                                reVetc.setVisibility(View.VISIBLE);
                                rePost.setVisibility(View.GONE);
                            }
                        } else {
                            ToastUtil.toast2_bottom(MyVetcActivity.this, "网络错误");
                        }
                    }
                }, OkHttpCallBack.CacheMode.ONLY_NETWORK);

    }

    /**
     * Submits the electric-vehicle verification. A map of six entries does nothing, a size other
     * than 4 or 6 shows a prompt, and only a size of 4 sends the request. That request carries
     * slots 1, 2, 7 and 8, story fixed at "6", and the token from SessionUtils, not the intent.
     */
    private void postDianCheVerify(Map<String, String> imageUrlMap) {
        if (imageUrlMap.size() != 6) {
            if (imageUrlMap.size() != 4) {
                ToastUtil.toast2_bottom(this, "请上传所有图片后再提交");
            } else {

                OkHttpUtils
                        .get()
                        .url("http://app.example/Api/index/secret/YOUR_API_SECRET/Platform/ios/action/driver_dianche")
                        .addParams("token", SessionUtils.extractData(this, "token"))
                        .addParams("story", "6")
                        .addParams("cardz", imageUrlMap.get("1"))
                        .addParams("cardf", imageUrlMap.get("2"))
                        .addParams("diancheshen", imageUrlMap.get("7"))
                        .addParams("dianchepai", imageUrlMap.get("8"))
                        .build()
                        .execute(this, new OkHttpCallBack.GetTaskCallBack(MyVetcActivity.this, "提交认证中") {
                            @Override
                            public void onResponse(JsonBaseBean response) {
                                if (response.getStatus() != null) {
                                    if (response.getStatus().equals("1")) {
                                        gridview_title.setText("已认证");
                                        ToastUtil.toast2_bottom(MyVetcActivity.this, response.getInfo());
                                        // On success the returned URLs are reloaded into previews
                                        // 1, 2, 7 and 8 and the type label is restored from story.
                                        // The reVetc and rePost visibility is left as it is here.
                                        JSONObject data=response.getJsonData().optJSONObject("data");
                                        imageView1.setVisibility(View.VISIBLE);
                                        getIimage(data.optString("cardz"),imageView1);
                                        imageView2.setVisibility(View.VISIBLE);
                                        getIimage(data.optString("cardf"),imageView2);
                                        imageView7.setVisibility(View.VISIBLE);
                                        getIimage(data.optString("diancheshen"),imageView7);
                                        imageView8.setVisibility(View.VISIBLE);
                                        getIimage(data.optString("dianchepai"),imageView8);
                                        carChoose=data.optInt("story");
                                        if (data.optInt("story")<7&&data.optInt("story")>0){
                                            personalState.setText(items[data.optInt("story")-1]);
                                        }
                                    } else {
                                        ToastUtil.toast2_bottom(MyVetcActivity.this, response.getInfo());
                                    }
                                } else {
                                    ToastUtil.toast2_bottom(MyVetcActivity.this, "网络错误");
                                }
                            }
                        }, OkHttpCallBack.CacheMode.ONLY_NETWORK);

            }
        }


    }

    /**
     * Resubmits the vehicle-type documents from slots 3-6 with the intent token. No story is sent,
     * and both status outcomes just show the server info, leaving the screen unchanged.
     */
    private void reVetcDriver() {
        OkHttpUtils
                .get()
                .url("http://app.example/Api/index/secret/YOUR_API_SECRET/Platform/ios/action/savedriverinfo")
                .addParams("token",intentToken)
                .addParams("jiashiz", imageUrlMap.get("3"))
                .addParams("jiashif", imageUrlMap.get("4"))
                .addParams("xingshiz", imageUrlMap.get("5"))
                .addParams("xingshif", imageUrlMap.get("6"))
                .build()
                .execute(this, new OkHttpCallBack.GetTaskCallBack(MyVetcActivity.this, "提交认证中") {
                    @Override
                    public void onResponse(JsonBaseBean response) {
                        if (response.getStatus() != null) {
                            if (response.getStatus().equals("1")) {
                                ToastUtil.toast2_bottom(MyVetcActivity.this, response.getInfo());
                            } else {
                                ToastUtil.toast2_bottom(MyVetcActivity.this, response.getInfo());
                            }
                        } else {
                            ToastUtil.toast2_bottom(MyVetcActivity.this, "网络错误");
                        }
                    }
                }, OkHttpCallBack.CacheMode.ONLY_NETWORK);
    }

    /**
     * Loads an existing electric-vehicle verification, and only when story is 6. On status "1" it
     * fills previews 1, 2, 7 and 8, restores carChoose and the label, and switches to resubmit
     * mode the same way getInfo does. Other statuses show the server info.
     */
    private void getDiancheInfo() {
        if (story == 6) {
            OkHttpUtils
                    .get()
                    .url("http://app.example/Api/index/secret/YOUR_API_SECRET/Platform/ios/action/viewdriverinfo/dian/1")
                    .addParams("token", intentToken)
                    .build()
                    .execute(this, new OkHttpCallBack.GetTaskCallBack(MyVetcActivity.this, "") {
                        @Override
                        public void onResponse(JsonBaseBean response) {
                            if (response.getStatus() != null) {
                                if (response.getStatus().equals("1")) {
                                    gridview_title.setText("已认证");
                                    ToastUtil.toast2_bottom(MyVetcActivity.this, response.getInfo());
                                    JSONObject data=response.getJsonData().optJSONObject("data");
                                    imageView1.setVisibility(View.VISIBLE);
                                    getIimage(data.optString("cardz"),imageView1);
                                    imageView2.setVisibility(View.VISIBLE);
                                    getIimage(data.optString("cardf"),imageView2);
                                    imageView7.setVisibility(View.VISIBLE);
                                    getIimage(data.optString("diancheshen"),imageView7);
                                    imageView8.setVisibility(View.VISIBLE);
                                    getIimage(data.optString("dianchepai"),imageView8);
                                    carChoose=data.optInt("story");
                                    if (data.optInt("story")<7&&data.optInt("story")>0){
                                        personalState.setText(items[data.optInt("story")-1]);
                                    }
                                    reVetc.setVisibility(View.VISIBLE);
                                    rePost.setVisibility(View.GONE);
                                } else {
                                    ToastUtil.toast2_bottom(MyVetcActivity.this, response.getInfo());
                                }
                            } else {
                                ToastUtil.toast2_bottom(MyVetcActivity.this, "网络错误");
                            }
                        }
                    }, OkHttpCallBack.CacheMode.ONLY_NETWORK);
        }
    }


    /**
     * 上传图片
     */
    private void uploadImg(final String pathStr, final int imgIndex, final ImageView im, String token) throws IOException {
        // The watermarked bitmap is kept both for the file that is uploaded and for the preview
        // set on success.
        final Bitmap waterMaskBitmap = UIUtils.createWaterMaskBitmap(pathStr);
        final File file = new File(pathStr);
        // Writes the watermarked bitmap to a file through UIUtils.getFile; that file, not the
        // original at pathStr, is what gets posted. A thrown IOException propagates to
        // doAfterGetBitPath, which shows a toast.
        File imageFile = UIUtils.getFile(waterMaskBitmap, file);
        OkHttpUtils
                .post()
                .url("http://app.example/Appupload/upload_file")
                .addParams("token", token)
                .addFile("file", imageFile.getName(), imageFile)
                .tag(this)
                .build()
                .writeTimeOut(10000)
                .readTimeOut(10000)
                .connTimeOut(10000)
                .execute(this, new OkHttpCallBack.PostTaskCallBack(MyVetcActivity.this, "图片上传中") {
                    @Override
                    public void onResponse(JsonBaseBean response) {
                        // Only status "1" stores the URL under the slot number and sets the
                        // preview. Status "12" shows the message and calls loginOut. Any other
                        // status clears the preview and leaves any URL already stored for that
                        // slot in the map.
                        if (response.getStatus() != null) {
                            if (response.getStatus().equals("1")) {
                                String url = response.getJsonData().optString("url");
                                imageUrlMap.put(imgIndex + "", url);
                                im.setImageBitmap(waterMaskBitmap);
                                // The per-slot success toast appears only when the server info is
                                // exactly "success"; other info texts on status "1" show nothing.
                                if ("success".equals(response.getInfo())) {
                                    ToastUtil.toast2_bottom(MyVetcActivity.this, "上传成功，第" + imgIndex + "张");
                                }
                            } else if (response.getStatus().equals("12")){
                                ToastUtil.toast2_bottom(MyVetcActivity.this, response.getInfo());
                                loginOut();
                            }else {
                                if (im.getDrawable() != null) {
                                    im.setImageBitmap(null);
                                }
                                ToastUtil.toast2_bottom(MyVetcActivity.this, response.getInfo());
                            }
                        } else {
                            ToastUtil.toast2_bottom(MyVetcActivity.this, "网络错误");
                        }
                    }
                }, OkHttpCallBack.CacheMode.ONLY_NETWORK);

    }






    /**
     * On KitKat and later it makes the status and navigation bars translucent and shows flTopAdd.
     * On older versions it only hides flTopAdd.
     */
    private void showTopbar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            flTopAdd.setVisibility(View.VISIBLE);
        } else {
            flTopAdd.setVisibility(View.GONE);
        }

    }

    /**
     * Records the slot first, so the path delivered later reaches the right view. On Android M and
     * later, the first call only requests storage and camera permission with code 999 and returns;
     * requestSdcardSuccess then creates and shows the dialog. After that, and always before M, the
     * existing dialog is reused. A denied request leaves dialog null, so the next tap asks again.
     */
    private void showDialog1(int position) {
        pos = position;
        if (dialog == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                MPermissions.requestPermissions(this, 999,
                        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                return;
            } else {
                dialog = new UploadDialog(this, null);
            }
        }
        dialog.show();

    }





    /**
     * Loads a URL into the view through an image loader created with the application context.
     */
    private void getIimage(String url,ImageView im){
        ImageLoader.createImageLoader(UIUtils.getContext()).displayImage(url,im,false);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // MPermissions dispatches the result by request code to the methods annotated with 999
        // below, through the generated proxy class.
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Runs once code 999 is granted. It creates the dialog and shows it, completing the slot tap
     * that triggered the request, with pos already set.
     */
    @PermissionGrant(999)
    public void requestSdcardSuccess() {
        dialog = new UploadDialog(this, null);
        dialog.show();
    }

    /**
     * Runs when code 999 is denied. It only shows a toast, so dialog stays null and pos keeps the
     * tapped slot.
     */
    @PermissionDenied(999)
    public void requestSdcardFailed() {
        ToastUtil.toast2_bottom(this, "获取权限失败");
    }

    @Override
    public void doAfterGetBitPath(String pathstr) {
        if (dialog != null) {
            dialog.close();
        }
        switch (pos) {
            case 1:
                try {
                    CompressIamge.compressImageFromFile(pathstr);
                    imageView1.setVisibility(View.VISIBLE);
                    uploadImg(pathstr, 1, imageView1, intentToken);
                } catch (Exception e) {
                    ToastUtil.toast2_bottom(this, "读取图片失败,请换一张试试");
                    e.printStackTrace();
                }
                break;

            case 2:

                try {
                    CompressIamge.compressImageFromFile(pathstr);
                    imageView2.setVisibility(View.VISIBLE);
                    uploadImg(pathstr, 2, imageView2, intentToken);
                } catch (Exception e) {
                    ToastUtil.toast2_bottom(this, "读取图片失败,请换一张试试");
                    e.printStackTrace();
                }
                break;
            case 3:
                try {
                    CompressIamge.compressImageFromFile(pathstr);
                    imageView3.setVisibility(View.VISIBLE);
                    uploadImg(pathstr, 3, imageView3, intentToken);
                } catch (Exception e) {
                    ToastUtil.toast2_bottom(this, "读取图片失败,请换一张试试");
                    e.printStackTrace();
                }
                break;
            case 4:

                try {
                    CompressIamge.compressImageFromFile(pathstr);
                    imageView4.setVisibility(View.VISIBLE);
                    uploadImg(pathstr, 4, imageView4, intentToken);
                } catch (Exception e) {
                    ToastUtil.toast2_bottom(this, "读取图片失败,请换一张试试");
                    e.printStackTrace();
                }
                break;
            case 5:
                try {
                    CompressIamge.compressImageFromFile(pathstr);
                    imageView5.setVisibility(View.VISIBLE);
                    uploadImg(pathstr, 5, imageView5, intentToken);
                } catch (Exception e) {
                    ToastUtil.toast2_bottom(this, "读取图片失败,请换一张试试");
                    e.printStackTrace();
                }
                break;
            case 6:

                try {
                    CompressIamge.compressImageFromFile(pathstr);
                    imageView6.setVisibility(View.VISIBLE);
                    uploadImg(pathstr, 6, imageView6, intentToken);
                } catch (Exception e) {
                    ToastUtil.toast2_bottom(this, "读取图片失败,请换一张试试");
                    e.printStackTrace();
                }
                break;
            case 7:

                try {
                    CompressIamge.compressImageFromFile(pathstr);
                    imageView7.setVisibility(View.VISIBLE);
                    uploadImg(pathstr, 7, imageView7, intentToken);
                } catch (Exception e) {
                    ToastUtil.toast2_bottom(this, "读取图片失败,请换一张试试");
                    e.printStackTrace();
                }
                break;
            case 8:
                try {
                    CompressIamge.compressImageFromFile(pathstr);
                    imageView8.setVisibility(View.VISIBLE);
                    uploadImg(pathstr, 8, imageView8, intentToken);
                } catch (Exception e) {
                    ToastUtil.toast2_bottom(this, "读取图片失败,请换一张试试");
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }
    /**
     * Called when an upload returns status "12". For any non-null status it sets login_status to
     * "0", clears the stored token, starts LoginActivity and finishes this screen. A null status
     * leaves the session untouched.
     */
    private void loginOut() {
        OkHttpUtils
                .get()
                .url("http://app.example/Api/index/secret/YOUR_API_SECRET/Platform/ios/action/outlogin")
                .addParams("token", SessionUtils.extractData(UIUtils.getContext(), "token"))
                .build()
                .execute(this, new OkHttpCallBack.GetTaskCallBack(MyVetcActivity.this, "") {
                    @Override
                    public void onResponse(JsonBaseBean response) {
                        if (response.getStatus() != null) {
                            if (response.getStatus().equals("1")) {
                                SessionUtils.storeData(MyVetcActivity.this, "login_status", "0");
                                SessionUtils.clearData(MyVetcActivity.this, "token");
                                Intent intent = new Intent(MyVetcActivity.this, LoginActivity.class);
                                // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started
                                // from the application context rather than from this activity.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                UIUtils.getContext().startActivity(intent);
                                finish();
                            } else {
                                SessionUtils.storeData(MyVetcActivity.this, "login_status", "0");
                                SessionUtils.clearData(MyVetcActivity.this, "token");
                                Intent intent = new Intent(MyVetcActivity.this, LoginActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                UIUtils.getContext().startActivity(intent);
                                finish();
                            }
                        }
                    }
                }, OkHttpCallBack.CacheMode.ONLY_NETWORK);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back key event finishes the screen. Auto-repeat events from a held key
        // fall through to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)&& event.getRepeatCount() == 0){
            this.finish();
            return true;
        }else {
            return super.onKeyDown(keyCode, event);
        }
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
        for (ImageView im : imViewList) {
            if (im.getDrawable() != null) {
                im.setImageDrawable(null);
            }
        }
    }
}
