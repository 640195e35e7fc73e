/*
 * Tests the vehicle certification activity, MyVetcActivity, as the My page's tile opens it with a
 * stored token. openFromMy stores the token, waits for My to load and builds the activity from the
 * intent My started. chooseCarType picks an item in the car-type dialog. takePhoto taps a slot,
 * chooses camera or gallery in the upload dialog, writes a 2000x1500 JPEG where the app reads it
 * and returns the activity result. Each test then submits and checks toasts, the images drawn, and
 * the driver record and uploads held by the backend.
 */
package com.dratato.daldanix.Fragment.My;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dratato.daldanix.Jobs;
import com.dratato.daldanix.R;
import com.dratato.daldanix.WithBackend;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Map;

import javax.imageio.ImageIO;

import ppg.com.yanlibrary.utils.SessionUtils;
import ppg.com.yanlibrary.widget.dialog.UploadDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyVetcActivityTest extends WithBackend {

    /**
     * Slots are numbered from 1, so index 0 holds an unused 0 and LAYOUTS[slot] is the tap target
     * of that slot; IMAGES lines up with it by the same index.
     */
    private static final int[] LAYOUTS = {0, R.id.real_name_layout1, R.id.real_name_layout2, R.id.real_name_layout3,
            R.id.real_name_layout4, R.id.real_name_layout5, R.id.real_name_layout6, R.id.real_name_layout7, R.id.real_name_layout8};
    private static final int[] IMAGES = {0, R.id.real_name_image1, R.id.real_name_image2, R.id.real_name_image3,
            R.id.real_name_image4, R.id.real_name_image5, R.id.real_name_image6, R.id.real_name_image7, R.id.real_name_image8};

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Granted up front so a tap on a slot opens the picker straight away;
        // aPhotoTapWithoutACarTypeAsksForOne denies them again to test the request path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // FileProvider keeps the roots of the first test's cache dir in a static map
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /** The certification screen as My's tile opens it for the driver whose token is stored. */
    private MyVetcActivity openFromMy(String token) {
        SessionUtils.storeData(context, "token", token);
        Activity my = Jobs.detail(23, "我的", null);
        // Waits until My has its driver info, so the tile's intent is built from the loaded data.
        Jobs.waitUntil(() -> !Jobs.text(my, R.id.personal_text).isEmpty());
        Jobs.click(my, R.id.my_vetc);
        return Robolectric.buildActivity(MyVetcActivity.class, shadowOf(my).getNextStartedActivity()).setup().get();
    }

    private void chooseCarType(MyVetcActivity vetc, int which) {
        Jobs.click(vetc, R.id.my_vetcCar);
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        // which is the item's position in the dialog; the tests use 1, shown as 面包车, and 5, later
        // shown as 电动车.
        shadowOf(chooser).clickOnItem(which);
    }

    /** Taps the slot, picks 拍照 (camera) or 从相册选择 (gallery) and hands back a fresh photo. */
    private void takePhoto(MyVetcActivity vetc, int slot, boolean camera) throws Exception {
        Jobs.click(vetc, LAYOUTS[slot]);
        // The upload dialog's content has one child that holds the choices: child 0 is the camera
        // entry and child 1 the gallery entry.
        ViewGroup items = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        items.getChildAt(camera ? 0 : 1).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(vetc).getNextStartedActivityForResult();
        // The camera path writes to the file UploadDialog names and returns no data, while the
        // gallery result carries the file's URI instead.
        File photo = camera ? UploadDialog.getCameraFile(vetc) : new File(vetc.getCacheDir(), "gallery" + slot + ".jpg");
        // 2000 pixels wide so compression is visible: the first test expects the uploaded file to
        // come back 1000 pixels wide.
        ImageIO.write(new BufferedImage(2000, 1500, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        shadowOf(vetc).receiveResult(asked.intent, Activity.RESULT_OK, camera ? null : new Intent().setData(Uri.fromFile(photo)));
        // Each slot's upload ends in a toast naming its number, for example slot 3 gives
        // "上传成功，第3张".
        Jobs.waitForToast("上传成功，第" + slot + "张");
    }

    @Test
    public void photosAreUploadedAndTheCertificationSubmitted() throws Exception {
        MyVetcActivity vetc = openFromMy("token-driver-1");
        chooseCarType(vetc, 1);
        assertEquals("面包车", Jobs.text(vetc, R.id.personal_state));
        for (int slot = 3; slot <= 6; slot++) {
            // Odd slots go through the camera and even slots through the gallery (3 and 5 camera,
            // 4 and 6 gallery), so both paths are covered.
            takePhoto(vetc, slot, slot % 2 == 1);
            assertNotNull(((ImageView) vetc.findViewById(IMAGES[slot])).getDrawable());
        }
        Jobs.click(vetc, R.id.re_post);
        Jobs.waitForToast("认证信息已提交");
        assertEquals("已认证", Jobs.text(vetc, R.id.gridview_title));

        JSONObject driver = backend.driver("13800000001");
        // Car type 1 is stored as story 2, and the driver is marked as authenticated.
        assertEquals(2, driver.getInt("story"));
        assertEquals(1, driver.getInt("authentication"));
        assertEquals(4, backend.uploads.size());
        for (String key : new String[]{"jiashiz", "jiashif", "xingshiz", "xingshif"}) {
            // The stored value is a URL; the text after its last slash is the key under which
            // backend.uploads keeps the bytes.
            String name = driver.getString(key).substring(driver.getString(key).lastIndexOf('/') + 1);
            assertEquals(1000, ImageIO.read(new ByteArrayInputStream(backend.uploads.get(name))).getWidth()); // compressed
        }
    }

    @Test
    public void anElectricBikeSendsItsOwnSlotsAndIsShownAgainWhenReopened() throws Exception {
        MyVetcActivity vetc = openFromMy("token-driver-1");
        chooseCarType(vetc, 5);
        // The electric bike fills slots 1, 2, 7 and 8 instead of 3 to 6.
        for (int slot : new int[]{1, 2, 7, 8}) {
            takePhoto(vetc, slot, true);
        }
        Jobs.click(vetc, R.id.re_post);
        Jobs.waitForToast("认证信息已提交");
        assertEquals(6, backend.driver("13800000001").getInt("story"));

        // Reopening with the same token loads the stored story 6 and its photos; slot 8's image
        // appears once its download finishes.
        MyVetcActivity again = openFromMy("token-driver-1");
        Jobs.waitUntil(() -> ((ImageView) again.findViewById(R.id.real_name_image8)).getDrawable() != null);
        assertEquals("电动车", Jobs.text(again, R.id.personal_state));
        assertEquals("已认证", Jobs.text(again, R.id.gridview_title));
    }

    @Test
    public void aCertifiedDriverSeesTheStoredPhotosAndResubmitsANewOne() throws Exception {
        JSONObject driver = backend.driver("13800000002");
        // Seeds driver 2 with four small JPEGs served from the backend's /uploads path, so the
        // screen has stored photos to download.
        for (String key : new String[]{"jiashiz", "jiashif", "xingshiz", "xingshif"}) {
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
            backend.uploads.put(key + ".jpg", jpeg.toByteArray());
            driver.put(key, backend.url() + "/uploads/" + key + ".jpg");
        }
        MyVetcActivity vetc = openFromMy("token-driver-2");
        // Waits until slot 6 has drawn its downloaded photo before checking the car type.
        Jobs.waitUntil(() -> ((ImageView) vetc.findViewById(R.id.real_name_image6)).getDrawable() != null);
        assertEquals("待货私家车", Jobs.text(vetc, R.id.personal_state));

        takePhoto(vetc, 3, true);
        // For this already certified driver the test submits through re_vetc, which answers with
        // 修改成功.
        Jobs.click(vetc, R.id.re_vetc);
        Jobs.waitForToast("修改成功");
        // Only slot 3's key moves to a new upload path; the untouched xingshif keeps its seeded
        // URL.
        assertTrue(driver.getString("jiashiz").contains("/uploads/img"));
        assertTrue(driver.getString("xingshif").endsWith("/uploads/xingshif.jpg"));
    }

    @Test
    public void aPhotoTapWithoutACarTypeAsksForOne() {
        // Built directly with story 0 and no car type chosen, without going through My.
        MyVetcActivity vetc = Robolectric.buildActivity(MyVetcActivity.class,
                new Intent().putExtra("token", "token-driver-1").putExtra("story", 0)).setup().get();
        Jobs.click(vetc, R.id.real_name_layout3);
        Jobs.waitForToast("请先选中车型");
        // No picker was started, because the car-type check comes before it.
        assertNull(shadowOf(vetc).getNextStartedActivity());

        // the example photo opens and closes
        Jobs.click(vetc, R.id.real_name_txt3);
        assertEquals(View.VISIBLE, vetc.findViewById(R.id.vetc_image_layout).getVisibility());
        assertNotNull(((ImageView) vetc.findViewById(R.id.vetc_image_exmple3)).getDrawable());
        Jobs.click(vetc, R.id.vetc_image_layout_del);
        assertEquals(View.GONE, vetc.findViewById(R.id.vetc_image_layout).getVisibility());

        // with a car type and no permissions yet, the tap asks for them; the picker opens once granted
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        chooseCarType(vetc, 1);
        Jobs.click(vetc, R.id.real_name_layout3);
        ShadowActivity.PermissionsRequest asked = shadowOf(vetc).getLastRequestedPermission();
        // Three zeros are PERMISSION_GRANTED for the three requested permissions, and the request
        // code is passed back so the activity matches its own request.
        vetc.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0, 0, 0});
        // Once the permissions are granted, the upload dialog is shown without another tap.
        assertTrue(ShadowDialog.getLatestDialog() instanceof UploadDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
