/*
 * Stand-in for the Java side of the MuPDF renderer (com.artifex.mupdfdemo.MuPDFCore), whose native
 * library can't be had here. It keeps the members the reader calls and hands the work on to
 * Apache PDFBox: opening (with a password), counting, page sizes and drawing into Android bitmaps.
 */
package com.artifex.mupdfdemo;

import android.graphics.Bitmap;
import android.graphics.PointF;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.action.PDAction;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MuPDFCore {
	private final File file;
	private final PDDocument document;
	private final PDFRenderer renderer;
	/** 1: a screen is one page; 2: screen 0 is the cover alone, later screens pair two pages. */
	private int displayPages = 1;

	public MuPDFCore(String path) throws Exception {
		this(path, "");
	}

	/**
	 * The password goes to PDFBox while opening, unlike MuPDF's MuPDFCore, which opens first and
	 * takes a password afterwards through needsPassword and authenticatePassword.
	 */
	public MuPDFCore(String path, String password) throws Exception {
		file = new File(path);
		document = PDDocument.load(file, password);
		renderer = new PDFRenderer(document);
	}

	public int countSinglePages() {
		return document.getNumberOfPages();
	}

	public int countPages() {
		int pages = countSinglePages();
		return displayPages == 2 && pages > 0 ? 1 + pages / 2 : pages;
	}

	public void setDisplayPages(int pages) {
		displayPages = pages;
	}

	public int getDisplayPages() {
		return displayPages;
	}

	public String getFileDirectory() {
		return file.getParent();
	}

	/** The pages a screen shows, in order. */
	private int[] pagesOf(int screen) {
		if (displayPages != 2 || screen == 0) {
			return new int[] { screen };
		}
		int left = screen * 2 - 1;
		return left + 1 < countSinglePages() ? new int[] { left, left + 1 } : new int[] { left };
	}

	public synchronized PointF getSinglePageSize(int page) {
		PDRectangle box = document.getPage(page).getCropBox();
		return new PointF(box.getWidth(), box.getHeight());
	}

	public synchronized PointF getPageSize(int screen) {
		PointF size = new PointF();
		for (int page : pagesOf(screen)) {
			PointF single = getSinglePageSize(page);
			size.x += single.x;
			size.y = Math.max(size.y, single.y);
		}
		return size;
	}

	public Bitmap drawPage(int screen, int sizeX, int sizeY, int patchX, int patchY, int patchW, int patchH) {
		Bitmap bitmap = Bitmap.createBitmap(patchW, patchH, Bitmap.Config.ARGB_8888);
		drawPageSynchronized(screen, bitmap, sizeX, sizeY, patchX, patchY, patchW, patchH);
		return bitmap;
	}

	/** Draws the part (patchX, patchY, patchW, patchH) of the screen scaled to sizeX x sizeY. */
	public synchronized void drawPageSynchronized(int screen, Bitmap bitmap, int sizeX, int sizeY,
			int patchX, int patchY, int patchW, int patchH) {
		PointF size = getPageSize(screen);
		float scaleX = sizeX / size.x;
		float scaleY = sizeY / size.y;
		BufferedImage image = new BufferedImage(patchW, patchH, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setBackground(Color.WHITE);
		g.clearRect(0, 0, patchW, patchH);
		g.translate(-patchX, -patchY);
		for (int page : pagesOf(screen)) {
			render(page, g, scaleX, scaleY);
			g.translate(getSinglePageSize(page).x * scaleX, 0);
		}
		g.dispose();
		copy(image, bitmap);
	}

	/** Draws one page, scaled to the whole bitmap of sizeX x sizeY. */
	public synchronized void drawSinglePage(int page, Bitmap bitmap, int sizeX, int sizeY) {
		if (page < 0 || page >= countSinglePages()) {
			return;
		}
		PointF size = getSinglePageSize(page);
		BufferedImage image = new BufferedImage(sizeX, sizeY, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setBackground(Color.WHITE);
		g.clearRect(0, 0, sizeX, sizeY);
		render(page, g, sizeX / size.x, sizeY / size.y);
		g.dispose();
		copy(image, bitmap);
	}

	/**
	 * PDFBox clears the page with the background colour, which the callers set to white, and leaves
	 * its scale and flip on g: the starting transform is put back for the next page.
	 */
	private void render(int page, Graphics2D g, float scaleX, float scaleY) {
		AffineTransform start = g.getTransform();
		try {
			renderer.renderPageToGraphics(page, g, scaleX, scaleY);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			g.setTransform(start);
		}
	}

	private static void copy(BufferedImage image, Bitmap bitmap) {
		int w = Math.min(image.getWidth(), bitmap.getWidth());
		int h = Math.min(image.getHeight(), bitmap.getHeight());
		int[] pixels = image.getRGB(0, 0, w, h, null, 0, w);
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
	}

	/** The web links of a screen's pages, in page points from the screen's top left. */
	public synchronized LinkInfo[] getPageLinks(int screen) {
		List<LinkInfo> links = new ArrayList<LinkInfo>();
		float offsetX = 0;
		for (int page : pagesOf(screen)) {
			PDPage pdPage = document.getPage(page);
			float height = pdPage.getCropBox().getHeight();
			try {
				for (PDAnnotation annotation : pdPage.getAnnotations()) {
					if (!(annotation instanceof PDAnnotationLink)) {
						continue;
					}
					PDAction action = ((PDAnnotationLink) annotation).getAction();
					if (action instanceof PDActionURI) {
						PDRectangle r = annotation.getRectangle();
						links.add(new LinkInfoExternal(offsetX + r.getLowerLeftX(), height - r.getUpperRightY(),
								offsetX + r.getUpperRightX(), height - r.getLowerLeftY(), ((PDActionURI) action).getURI()));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			offsetX += getSinglePageSize(page).x;
		}
		return links.toArray(new LinkInfo[0]);
	}

	public synchronized void onDestroy() {
		try {
			document.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
