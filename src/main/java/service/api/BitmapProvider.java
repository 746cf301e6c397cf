package service.api;

import android.graphics.Bitmap;

/**
 * 位图提供者接口
 * 提供位图加载和渲染功能
 */
public interface BitmapProvider {

  /**
   * 加载位图
   * @param resource 资源名称
   * @param withBackground 是否带背景
   * @return 加载的Bitmap对象
   */
  Bitmap loadBitmap(String resource, boolean withBackground);

  /**
   * 渲染位图
   * @param resource 资源名称
   * @param width 目标宽度
   * @param height 目标高度
   * @param scale 缩放比例
   * @param withBackground 是否带背景
   * @return 渲染后的Bitmap对象
   */
  Bitmap renderBitmap(String resource, float width, float height, float scale, boolean withBackground);
}
