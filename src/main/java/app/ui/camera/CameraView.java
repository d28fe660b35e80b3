package app.ui.camera;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

import java.io.IOException;
import java.util.List;

import kr.co.zalreza.hujicam.a_Common.HJApp;
import kr.co.zalreza.hujicam.a_Common.ScreenLayout;
import kr.co.zalreza.hujicam.c_Interface.DraggableFrameLayout;
import kr.co.zalreza.hujicam.c_Interface.HJLayout;
import kr.co.zalreza.hujicam.c_Interface.SizedImageView;

/**
 * 이 클래스는 카메라 프리뷰와 촬영 등 카메라 관련 기능을 처리합니다.
 * 또한 이 클래스는 미리보기 프레임의 이동 및 크기 전환 애니메이션을 가지고 있습니다.
 */
public class CameraView extends DraggableFrameLayout {

    // 콜백을 정의합니다.
    public interface CameraListener {
        void onShutter();
        void onFocusTapped();
        void onFlashAvailable(boolean available);
    }

    // 변수 목록
    public boolean previewStarted = false;
    /**
     * Set by openCamera and set to null by releaseCamera. restartPreview, stopPreview and
     * takePicture do nothing while it is null.
     */
    Camera camera;
    /**
     * This holds the parameters read in openCamera. Every change is made on this object and pushed
     * back with setParameters, so it must belong to the current camera.
     */
    Camera.Parameters cameraParams;

    SizedImageView overlayView;
    TextureView textureView;
    CameraListener listener;
    /**
     * Set by startCamera after it hides the preview. It is cleared on the first frame so later
     * frames don't restart the fade.
     */
    boolean fadeInPending;
    /**
     * Set while the camera starts or shoots. Cleared when startPreview gets past its availability
     * check, when the shot arrives, or by onPause. If the surface isn't ready yet, it stays set
     * until onSurfaceTextureAvailable runs.
     */
    boolean busy;               // 빠른 연속 반응을 막기 위해 카메라가 바쁘면 처리를 무시합니다.
    /**
     * The last task started by startCameraAsync. onPause cancels it.
     */
    StartCameraTask startTask;


    // 이벤트 핸들러를 정의합니다.
    TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            // The surface can arrive after startCamera has run. Starting here covers the case
            // where startPreview skipped because the texture wasn't available yet.
            startPreview();
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Returning true lets TextureView release the SurfaceTexture. The camera no longer draws
            // into it, because onPause has released the camera by then.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            if (fadeInPending) {
                fadeInPending = false;
                // 첫 프레임이 그려지면 페이드 인 효과를 줍니다.
                textureView.animate().alpha(1.0f).setDuration(300).start();
            }
        }
    };

    // 자동초점 콜백입니다. 초점이 끝나면 다시 자동초점을 시작합니다.
    private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {

        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            // Starts a new focus pass as soon as one ends. In FOCUS_MODE_AUTO the camera therefore
            // keeps refocusing until releaseCamera cancels it. A pass that ends after the preview
            // stopped (a shot, stopPreview) or the camera was released ends the loop, because
            // autoFocus then throws.
            try {
                camera.cancelAutoFocus();
                camera.autoFocus(autoFocusCallback);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Registered only in continuous-picture mode. Movement events are ignored.
     */
    private Camera.AutoFocusMoveCallback autoFocusMoveCallback = new Camera.AutoFocusMoveCallback() {
        @Override
        public void onAutoFocusMoving(boolean b, Camera camera) {
        }
    };

    /**
     * 카메라를 엽니다.
     */
    private synchronized void openCamera() {
        // Releases any camera already held first, since opening a device that is still held
        // throws.
        releaseCamera();
        // 지정된 카메라를 엽니다.
        camera = findCamera(HJApp.cameraFacing);
        // findCamera returns null if no camera has the facing HJApp.cameraFacing or every matching
        // open threw. Camera.open() then falls back to the first back-facing camera.
        if (camera == null) {
            // 기본 카메라를 엽니다.
            camera = Camera.open();
        }
        // 카메라 회전각을 설정합니다.
        camera.setDisplayOrientation(90);
        // 카메라 미리보기 설정값을 가져옵니다.
        cameraParams = camera.getParameters();
        // 카메라 해상도를 설정합니다.
        configureSizes();
        // 초점 모드를 설정합니다.
        applyFocusMode();
    }

    /**
     * Runs only after startPreview, because autoFocus needs a running preview. In
     * continuous-picture mode the driver focuses by itself. In auto mode the callback loop above
     * keeps focusing. Any other mode gets no focusing.
     */
    private void startAutoFocus(){
        if (cameraParams.getFocusMode().equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            camera.setAutoFocusMoveCallback(autoFocusMoveCallback);
        } else if (cameraParams.getFocusMode().equals(Camera.Parameters.FOCUS_MODE_AUTO)) {
            camera.autoFocus(autoFocusCallback);
        }

    }
    /**
     * 카메라 미리보기를 시작합니다.
     */
    private void startPreview() {
        // 카메라 미리보기를 시작합니다.
        if (textureView.isAvailable() && camera != null) {
            try {
                // The texture must be attached before startPreview, or no frames reach the
                // TextureView.
                camera.setPreviewTexture(textureView.getSurfaceTexture());
                camera.startPreview();

                startAutoFocus();

            }
            catch (IOException e) {
                // 실패하면 카메라를 해제합니다.
                releaseCamera();
                e.printStackTrace();
                // With no camera there is no flash to set and no preview. busy is cleared so a
                // later start can try again.
                busy = false;
                return;
            }
            // 플래시 모드를 설정합니다.
            applyFlashMode();
            // 카메라 사용이 끝났습니다.
            busy = false;
            // 미리보기가 시작되었습니다.
            previewStarted = true;
        }
    }

    /**
     * 카메라의 초점 모드를 설정합니다.
     */
    private void applyFocusMode() {
        List<String> focusModes = cameraParams.getSupportedFocusModes();
        // 배열 focusModes안에
        // FOCUS_MODE_CONTINUOUS_PICTURE 이 있는가 있으면 true 없으면 false.
        if (!focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                cameraParams.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
        } else {
            cameraParams.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);

        }
        camera.setParameters(cameraParams);
    }

    /**
     * 주어진 sizes 배열을 순회하면서 camera의 프리뷰 크기와 비율이 맞지 않는 해상도를 배열에서 제거합니다.
     * @param camera 카메라 객체입니다.
     * @param sizes 해상도 정보 배열입니다.
     */
    private void removeUnsupportedSizes(Camera camera, List<Camera.Size> sizes) {
        List<Camera.Size> cameraSupportedSizes = camera.getParameters().getSupportedPreviewSizes();
        // Walks backwards so removing index i doesn't shift entries not yet visited. The list is
        // changed in place.
        for (int i = sizes.size()-1; i >= 0; i--) {
            Camera.Size size = sizes.get(i);
            double ratio = (double)size.width / size.height;
            boolean remove = true;
            // 카메라 지원 프리뷰 사이즈 목록에 ratio와 비슷한 비율의 사이즈가 있는지 확인합니다.
            for (int j = cameraSupportedSizes.size()-1; j >= 0; j--) {
                Camera.Size s = cameraSupportedSizes.get(j);
                double camRatio = (double)s.width / s.height;
                // Ratios within 0.05 count as the same. 4000x3000 (1.333) matches a 1440x1080
                // preview (1.333) but not 1920x1080 (1.778).
                if (Math.abs(ratio - camRatio) < 0.05) {
                    remove = false;
                    break;
                }
            }
            // 카메라 지원 프리뷰 사이즈 목록에 같은 비율의 해상도가 존재하지 않으면, 제거합니다.
            if (remove) {
                sizes.remove(i);
            }
        }
    }

    /**
     * 카메라 렌즈의 프리뷰 크기로 적절한 크기를 찾아 반환합니다.
     * @param parameters 카메라 설정값입니다.
     * @param width 목표 너비값입니다.
     * @param height 목표 높이값입니다.
     * @return 프리뷰 크기로 적절한 camera.size 객체를 반환합니다.
     */
    private Camera.Size chooseOptimalPreviewSize(Camera.Parameters parameters, int width, int height) {
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        // width and height are the chosen picture size. For 4000x3000 the target is 1.333, and
        // among 4:3 previews the one whose height is nearest 3000 wins. On ties the first one
        // listed is kept.
        double criticalRatio = 0.05, targetRatio = (double)width / height, minDiff;
        Camera.Size optimalSize = null;

        if (sizes == null) {
            return null;
        }

        // 비율이 비슷한 것 중 높이가 가장 가까운 것을 찾아봅니다.
        minDiff = Double.MAX_VALUE;
        for (Camera.Size size : sizes) {
            if (Math.abs((double)size.width / size.height - targetRatio) <= criticalRatio) {
                if (Math.abs(size.height - height) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - height);
                }
            }
        }
        // 적절한 절충안이 없다면 높이가 가장 비슷한 것을 탐색합니다.
        if (optimalSize == null) {
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : sizes) {
                if (Math.abs(size.height - height) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - height);
                }
            }
        }

        // 그래도 없으면 null을 반환합니다.
        return optimalSize;
    }

    /**
     * 지정한 방향에 있는 카메라 렌즈를 엽니다. open은 RuntimeException을 던질 수 있으니 예외처리 해야합니다.
     * @param which 사용할 카메라 렌즈의 방향(CameraInfo.facing) 값입니다.
     * @return 카메라 객체를 반환합니다. 만약 카메라 열기에 실패하면 null을 반환합니다.
     */
    private Camera findCamera(int which) {
        // Opens the first camera whose facing equals which. If that open throws, later cameras
        // with the same facing are tried.
        Camera c = null;
        Camera.CameraInfo cInfo = new Camera.CameraInfo();
        int numCams = Camera.getNumberOfCameras();
        for (int i = 0; i < numCams; i++) {
            Camera.getCameraInfo(i, cInfo);
            if (cInfo.facing == which) {
                try {
                    c = Camera.open(i);
                    break;
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
        return c;
    }

    /**
     * 카메라 객체을 삭제합니다.
     */
    public synchronized void releaseCamera() {
        if (camera != null) {
            try {
                // Callbacks are cleared and focusing is cancelled before the preview stops, and
                // release comes last. If any step throws, camera keeps its old reference.
                camera.setPreviewCallback(null);
                camera.setAutoFocusMoveCallback(null);
                camera.cancelAutoFocus();
                camera.stopPreview();
                camera.release();
                camera = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * takePicture stops the camera's preview. This restarts it on the same camera without
     * reopening.
     */
    public void restartPreview() {
        if (camera != null) {
            startPreview();
        }
    }
    /*
        stopPreview() 함수는 카메라 화면을 프리뷰를 중지합니다.
    */
    public void stopPreview() {
        // The camera stays open and previewStarted keeps its value.
        if(camera !=null){
            camera.stopPreview();
        }
    }


    /**
     * 둥근 모서리의 카메라 마스크 이미지를 생성합니다.
     * @param viewWidth 카메라 뷰의 너비입니다.
     * @param viewHeight 카메라 뷰의 높이입니다.
     * @return 카메라 마스크 이미지를 반환합니다.
     */
    Bitmap createMaskBitmap(int viewWidth, int viewHeight) {
        final int alpha = 80;

        // The corner radius is 10% of the shorter side, so a 600x800 view gets 60.
        float radius = Math.min(viewWidth, viewHeight) * 0.1f;
        RectF rect = new RectF(0, 0, viewWidth, viewHeight);
        Bitmap bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // 채색을 시작합니다.
        paint.setColor(Color.argb(alpha, 0, 0, 0));
        canvas.drawRect(rect, paint);

        Path hollowPath = new Path();
        // rect와 roundRect 사이의 모서리 영역만 채웁니다.
        hollowPath.setFillType(Path.FillType.EVEN_ODD);
        hollowPath.addRect(rect, Path.Direction.CW);
        hollowPath.addRoundRect(rect, radius, radius, Path.Direction.CCW);
        paint.setColor(Color.parseColor("#262627"));
        canvas.drawPath(hollowPath, paint);

        return bitmap;
    }

    /**
     * 사진을 촬영합니다.
     */
    public void takePicture() {
        // 카메라가 없거나 바쁘면, 촬영을 할 수 없습니다.
        if (camera == null || busy) {
            return;
        }
        // Records the sensor orientation at shutter time, before the capture completes.
        HJApp.shotOrientation = HJApp.sensorReader.orientation;
        // The preview stays stopped until the shot arrives, so a second shot waits until then.
        busy = true;
        // Only the JPEG callback is given, which matches the format set in configureSizes.
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                // onShutter restarts the preview.
                listener.onShutter();
                busy = false;

                ((HJApp) context.getApplicationContext()).saveAndProcess(data);
            }
        });
    }

    /**
     * 카메라를 시작합니다.
     */
    public void startCamera() {
        // 카메라가 바쁜 경우 실행하지 않습니다.
        if (busy) {
            return;
        }

        // 카메라가 바쁩니다.
        busy = true;
        // Hidden at alpha 0 here and faded in by the first frame in surfaceListener.
        fadeInPending = true;

        // 카메라 프리뷰를 숨깁니다.
        textureView.setAlpha(0.0f);

        openCamera();
        // Opens on the calling thread. If the surface isn't ready, startPreview does nothing until
        // onSurfaceTextureAvailable calls it.
        startPreview();
    }

    /**
     * 카메라를 비동기로 시작합니다.
     */
    public void startCameraAsync() {
        // 카메라가 바쁜 경우 실행하지 않습니다.
        if (busy) {
            return;
        }

        // 카메라가 바쁩니다.
        busy = true;
        // 화면을 터치할 수 없습니다.
        ScreenLayout.setTouchable(context, false);

        // 비동기로 카메라를 시작합니다.
        startTask = new StartCameraTask();
        startTask.execute();
    }

    /**
     * 카메라 플래시를 적용합니다.
     */
    public void applyFlashMode() {
        // With no open camera the mode is applied when the next one starts its preview.
        if (camera == null) {
            return;
        }
        List<String> flashModes = cameraParams.getSupportedFlashModes();
        // A null list means the camera has no flash modes. In that case the parameters are left as
        // they are.
        if (flashModes == null) {
            listener.onFlashAvailable(false);
        } else {
            // Flash is ON only while HJApp.flashOn is set and ON is supported. Otherwise it
            // is OFF if supported, or the current mode is kept.
            if (HJApp.flashOn && flashModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
                cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
            } else if (flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
                cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            }
            camera.setParameters(cameraParams);
            listener.onFlashAvailable(true);
        }
    }

    /**
     * 카메라 해상도를 구성합니다.
     */
    public void configureSizes() {
        // 사진 형식을 JPEG로 설정합니다.
        cameraParams.setPictureFormat(ImageFormat.JPEG);

        // 최적 이미지 크기를 선택합니다.
        Camera.Size pictureSize = choosePictureSize(camera);
        // With no size to choose, the camera keeps its own picture size.
        if (pictureSize == null) {
            pictureSize = cameraParams.getPictureSize();
        }

        // 주어진 하드웨어에 가장 잘 맞는 카메라 미리보기 설정을 가져옵니다.
        Camera.Size previewSize = chooseOptimalPreviewSize(cameraParams, pictureSize.width, pictureSize.height);

        // 카메라 사진 크기를 설정합니다.
        cameraParams.setPictureSize(pictureSize.width, pictureSize.height);
        // 카메라 미리보기의 크기를 설정합니다.
        cameraParams.setPreviewSize(previewSize.width, previewSize.height);

        // 카메라를 설정합니다.
        camera.setParameters(cameraParams);
    }

    /**
     * 뷰를 작은 레이아웃과 미리보기 프레임 레이아웃 사이에서 이동 및 확대/축소하는 애니메이션을 실행합니다.
     * @param duration 애니메이션 지속 시간입니다.
     */
    public void animateToLayout(long duration) {
        HJLayout smallLayout = HJApp.screenLayout.smallIconLayout;
        HJLayout previewFrame = HJApp.screenLayout.previewFrameLayout;
        // This is the growth relative to the small layout. A 300 wide going to 900 gives 2, so the
        // scale runs from 1 to 3.
        final float scaleX = ((float)previewFrame.width - smallLayout.width) / smallLayout.width;
        final float scaleY = ((float)previewFrame.height - smallLayout.height) / smallLayout.height;
        final float startX = smallLayout.x;
        final float startY = smallLayout.y;
        // Scaling is about the view's pivot, which defaults to its centre. Moving by the
        // difference of centres therefore lines the centres up.
        final float extraX = (previewFrame.getCenterX() - smallLayout.getCenterX());
        final float extraY = (previewFrame.getCenterY() - smallLayout.getCenterY());

        ValueAnimator va = new ValueAnimator();
        va.setInterpolator(new AccelerateDecelerateInterpolator());
        va.setDuration(duration);

        // HJApp.previewEnlarged picks the direction. The same formulas serve both ways.
        if (HJApp.previewEnlarged) {
            // 미리보기 프레임 쪽으로 진행하는 애니메이션
            va.setFloatValues(0.0f, 1.0f);
        } else {
            // 작은 레이아웃 쪽으로 되돌아가는 애니메이션
            va.setFloatValues(1.0f, 0.0f);
        }
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float t = ((float)animation.getAnimatedValue());

                setTranslationX(startX + extraX * t);
                setTranslationY(startY + extraY * t);
                setScaleX(1.0f + (scaleX) * t);
                setScaleY(1.0f + (scaleY) * t);
                // The mask is fully shown on the small layout and fully faded on the preview
                // frame.
                overlayView.setAlpha(1.0f-t);
            }
        });
        va.start();
    }

    /**
     * 터치 위치를 처리합니다.
     * @param mainView 터치된 뷰입니다.
     * @param event 터치 이벤트 객체입니다.
     * @return 이벤트 처리 여부를 반환합니다.
     */
    @Override
    public boolean onTap(View mainView, MotionEvent event) {
        // 저장 중일 경우 지정된 영역 밖을 터치하면 무시합니다.
        if (HJApp.previewEnlarged) {
            // For a 2000 px tall view, bottom becomes 1900 and the inset takes it to 1700. Top is
            // then forced back to 0, so taps near the top edge count but the bottom 15% does not.
            hitRect.bottom = (int) (mainView.getHeight() * 0.95f);
            hitRect.inset((int) (mainView.getWidth() * 0.1f), (int) (mainView.getHeight() * 0.1f));
            hitRect.top = 0;
            if (!hitRect.contains(Math.round(event.getX()), Math.round(event.getY()))) {
                return false;
            }
        }

        listener.onFocusTapped();
        return true;
    }

    /**
     * 콜백을 등록합니다.
     * @param listener 인터페이스를 구현한 콜백 객체를 설정합니다.
     */
    public void setListener(CameraListener listener) {
        this.listener = listener;
    }

    /**
     * 카메라에서 지원하는 해상도 중 최적의 해상도를 반환합니다. 만약 찾지 못하면 null을 반환합니다.
     * @param camera 카메라 객체입니다.
     * @return 최적 크기를 반환합니다.
     */
    public Camera.Size choosePictureSize(Camera camera) {
        // This list is pruned in place by removeUnsupportedSizes.
        List<Camera.Size> pictureSizes = camera.getParameters().getSupportedPictureSizes();

        // 지원되지 않는 해상도를 제거합니다.
        removeUnsupportedSizes(camera, pictureSizes);
        Camera.Size avgSize = null, maxSize = null;

        // 해상도 설정이 0이 아닌 경우 내부 이미지 크기를 줄입니다.
        if (HJApp.settings.getQuality() != 0) {
            // 2000 픽셀 미만인 이미지 중 가장 큰 이미지를 선택합니다.
            avgSize = findSizeUnder(pictureSizes, 2000);
            // 2048x1536 fails the 2000 limit but passes 3000.
            if (avgSize == null) {
                avgSize = findSizeUnder(pictureSizes, 3000);
            }
            if (avgSize != null) {
                return avgSize;
            }
        }
        // 내부 이미지 크기를 줄이지 않거나, 해상도를 줄일 수 없는 경우에는 이미지의 최대 크기를 적용합니다.
        maxSize = findSizeUnder(pictureSizes, 4096);
        // This is null if no 4:3 size with both sides under 4096 has a matching preview ratio.
        return maxSize;
    }

    /**
     * 카메라에서 지원하는 4:3에 가까운 해상도 중 최대 크기가 maxSize 미만이면서 가장 큰 해상도를 반환합니다.
     * @param sizes 카메라에서 지원하는 해상도의 크기를 담은 목록입니다.
     * @param maxSize 선택할 해상도의 최대 너비와 높이입니다. 이 이상인 해상도는 선택되지 않습니다.
     * @return 조건에 맞는 camera.size 객체를 반환합니다.
     */
    public Camera.Size findSizeUnder(List<Camera.Size> sizes, int maxSize) {
        Camera.Size result = null;
        for (Camera.Size size : sizes) {
            // Counts as 4:3 when height is within 10% of width from width*3/4. 1600x1200 passes;
            // 1920x1080 is off by 360, over its limit of 192.
            if (Math.abs(size.width / 4.0f * 3.0f - size.height) < size.width * 0.1f) {
                // The limit is strict on the longer side. On equal heights the first size listed
                // is kept.
                if (Math.max(size.width, size.height) < maxSize) {
                    if (result == null || size.height > result.height) {
                        result = size;
                    }
                }
            }
        }
        return result;
    }

    /**
     * 카메라가 열릴 때는 약간의 시간이 걸리므로 비동기로 처리하는 태스크입니다.
     */
    @SuppressLint("StaticFieldLeak")
    public class StartCameraTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Opening can take a while, so it runs off the UI thread. The preview is started back
            // on the UI thread in onPostExecute. A task that onPause cancelled opens nothing; the
            // lock keeps onPause's release from running in the middle of an open.
            synchronized (CameraView.this) {
                if (!isCancelled()) {
                    openCamera();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            startPreview();

            // 화면을 터치할 수 있게 합니다.
            ScreenLayout.setTouchable(context, true);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Cancelled by onPause in place of onPostExecute: touch comes back here.
            ScreenLayout.setTouchable(context, true);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
    /*
    * onResume() 함수는 미리보기가 시작된 적이 있으면 카메라를 다시 시작합니다.
    * */
    public void onResume() {
        // previewStarted is not reset by releaseCamera, so any earlier preview causes a restart.
        if(previewStarted){
            this.startCamera();
        }
    }
    /*
     * onPause() 함수는 카메라 리소스를 해제합니다.
     * */
    public void onPause() {
        // A camera still opening in the background is not started.
        if (startTask != null) {
            startTask.cancel(false);
        }
        // 일단 카메라를 해제해줍니다.
        this.releaseCamera();
        // Nothing is opening or shooting now, so onResume can start the camera again.
        busy = false;
    }

    public CameraView(Context context) {
        super(context);
        HJLayout layout = HJApp.screenLayout.smallIconLayout;
        setOnTouchListener(touchListener);

        this.setBackgroundColor(Color.BLACK);
        setLayout(layout);
        setClickable(true);

        // 텍스처 뷰의 레이아웃 설정을 생성합니다.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(layout.width, layout.height);

        // 텍스처 뷰를 생성합니다.
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(surfaceListener);
        textureView.setLayoutParams(params);
        addView(textureView);
        // 카메라 마스크 이미지 뷰를 생성합니다.
        overlayView = new SizedImageView(context);
        overlayView.setImageBitmap(createMaskBitmap(layout.width, layout.height));
        addView(overlayView);

        // The texture view isn't attached yet, so this only opens the camera. The preview, flash
        // and listener calls wait for onSurfaceTextureAvailable, by which time setListener must
        // have been called.
        startCamera();
    }
}
