/*
 * A progress-bar element that draws a back image in full and a fore image clipped horizontally to
 * the fraction position/length. preprocess registers every file listed in m_filesInfo with a file
 * cache and maps the back and fore entries, stored as indexes into that list, to cache handles.
 * render depends on those handles, and release returns them. animStart switches render to a timed
 * mode in which the frame is picked from elapsed time rather than from the caller's time. load and
 * save carry the layout, file references, length, position and file list in one fixed order.
 */
package alroLia.common.objs.objs;

import client.IGraphics;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import alroLia.common.objs.cItem;
import alroLia.common.objs.renderable.IRenderable;
import alroLia.common.objs.style.cStyleSheet;
import alroLia.common.script.objs.IScriptObj;
import alroLia.common.script.objs.cobjProgress;
import alroLia.common.utils.Fn;
import alroLia.common.utils.U;
import alroLia.common.utils.cFileCache;
import alroLia.common.utils.cFilesInfo;

public class cProgress extends cElem {

	private int m_x1;
	private int m_y1;
	private int m_width;
	private int m_height;

	/**
	 * Index into m_filesInfo, or -1 for no back image; the ObjId beside it is the sub-object
	 * passed to the renderable.
	 */
	private int m_fileBack = -1;
	private int m_fileBackObjId = -1;

	private int m_fileFore = -1;
	private int m_fileForeObjId = -1;

	private int m_length;
	private int m_position;

	private cFilesInfo m_filesInfo = new cFilesInfo();
	private int m_fileBackIndex = -1;
	private int m_fileForeIndex = -1;
	/**
	 * Cache handles from register, one per m_filesInfo entry, held until release; null when
	 * nothing is registered.
	 */
	private int[] m_fileIndexes;
	private cFileCache m_fileCahce;

	private int m_animTimeMax;
	/**
	 * 0 means render must still call useRefered and start the clock; -1 means animStart already
	 * called useRefered and only the clock remains; any other value is the start time in
	 * milliseconds.
	 */
	private long m_timeStart;
	private boolean m_completed;
	private boolean m_animation;

	private cobjProgress m_vobjThis = new cobjProgress(this);

	public String getType() {
		return "progress";
	}

	public IElem makeInstance() {
		return new cProgress();
	}

	public cFilesInfo getFilesInfo() {
		return m_filesInfo;
	}

	public int getX1() {
		return m_x1;
	}

	public int getY1() {
		return m_y1;
	}

	public int getW() {
		return m_width;
	}

	public int getH() {
		return m_height;
	}

	public Object getThis() {
		return this;
	}

	public int getPosition() {
		return m_position;
	}

	public void setPosition(int position) {
		// Clamped to 0..m_length, so with length 10 a value of 15 becomes 10 and -3 becomes 0;
		// changedView runs only when the value changes.
		if (position < 0) {
			position = 0;
		}
		if (position >= m_length) {
			position = m_length;
		}
		if (m_position != position) {
			m_position = position;
			changedView();
		}
	}

	public int getLength() {
		return m_length;
	}

	public void setLength(int length) {
		if (length < 0) {
			length = 0;
		}
		if (length != m_length) {
			m_length = length;
			// Shrinking the length pulls the position down so it never exceeds the length.
			if (m_position > m_length) {
				m_position = m_length;
			}
			changedView();
		}
	}

	public void setData(int fileBack, int fileBackObjId, int fileFore, int fileForeObjId, int x1, int y1, int w, int h) {
		// Only stores the values; the file handles used by render are not updated until the next
		// preprocess.
		m_fileBack = fileBack;
		m_fileBackObjId = fileBackObjId;
		m_fileFore = fileFore;
		m_fileForeObjId = fileForeObjId;
		m_x1 = x1;
		m_y1 = y1;
		m_width = w;
		m_height = h;
	}

	public void load(DataInputStream stream, int version) throws IOException {
		super.load(stream, version);
		// Read as signed shorts so -1 markers survive the round trip; the order must match save.
		m_fileBack = stream.readShort();
		m_fileBackObjId = stream.readShort();
		m_fileFore = stream.readShort();
		m_fileForeObjId = stream.readShort();
		m_x1 = stream.readShort();
		m_y1 = stream.readShort();
		m_width = stream.readShort();
		m_height = stream.readShort();
		m_length = stream.readInt();
		m_position = stream.readInt();
		m_filesInfo.load(stream);
	}

	public void save(DataOutputStream stream) throws IOException {
		super.save(stream);
		stream.writeShort(m_fileBack);
		stream.writeShort(m_fileBackObjId);
		stream.writeShort(m_fileFore);
		stream.writeShort(m_fileForeObjId);
		stream.writeShort(m_x1);
		stream.writeShort(m_y1);
		stream.writeShort(m_width);
		stream.writeShort(m_height);
		stream.writeInt(m_length);
		stream.writeInt(m_position);
		m_filesInfo.save(stream);
	}

	public int getFileBack() {
		return m_fileBack;
	}

	public int getFileBackObjId() {
		return m_fileBackObjId;
	}

	public void preprocess(cFileCache fileCache, cStyleSheet sheet) {
		// Returns the handles from any earlier call first, so calling this again, as reprocess
		// does, does not register the files twice.
		release();
		m_fileCahce = fileCache;
		if (m_fileBack != -1 || m_fileFore != -1) {
			cFilesInfo filesInfo = m_filesInfo;
			int count = m_filesInfo.count();
			m_fileIndexes = new int[count];
			for (int i = 0; i < count; i++) {
				m_fileIndexes[i] = m_fileCahce.register(filesInfo.getId(i), filesInfo.getVersion(i), filesInfo.getWidth(i), filesInfo.getHeight(i), filesInfo
						.getFlags(i));
			}
			if (m_fileBack != -1) {
				// m_fileBack must be a valid index into the files list or this line throws.
				m_fileBackIndex = m_fileIndexes[m_fileBack];
			}
			if (m_fileFore != -1) {
				m_fileForeIndex = m_fileIndexes[m_fileFore];
			}
		}
	}

	public void release() {
		int[] fileIndexes = m_fileIndexes;
		// The field is cleared before unregistering; m_fileCahce is always set whenever the array
		// exists, because preprocess stores it first.
		m_fileIndexes = null;
		if (fileIndexes != null) {
			m_fileBackIndex = -1;
			m_fileForeIndex = -1;
			for (int i = fileIndexes.length - 1; i >= 0; i--) {
				m_fileCahce.unregister(fileIndexes[i]);
				fileIndexes[i] = -1;
			}
		}
	}

	public void render(IGraphics g, int time, int drawCallX, int drawCallY) {
		validateCoords();
		IRenderable rBack = Fn.getRenderable(m_fileCahce, m_fileBackIndex, null);
		IRenderable rFore = Fn.getRenderable(m_fileCahce, m_fileForeIndex, null);
		if (m_timeStart == 0) {
			if (rBack != null) {
				rBack.useRefered(m_fileBackObjId);
			}
			if (rFore != null) {
				rFore.useRefered(m_fileForeObjId);
			}
			m_timeStart = System.currentTimeMillis();
		} else if (m_timeStart == -1) {
			m_timeStart = System.currentTimeMillis();
		}
		// Outside an animation the caller's time passes through unchanged.
		time = updateAnim(rBack, rFore, time);

		int x = drawCallX + getCoordX();
		int y = drawCallY + getCoordY();
		if (rBack != null) {
			rBack.render(g, m_fileBackObjId, time, x, y);
		}
		if (rFore != null) {
			if (m_length > 0 && m_position > 0) {
				int w = rFore.getWidth(m_fileForeObjId);
				int h = rFore.getHeight(m_fileForeObjId);
				// передний план обрезается по доле заполнения
				if (g.subClip(x, y, w * m_position / m_length, h)) {
					rFore.render(g, m_fileForeObjId, time, x, y);
				}
				g.restoreClip();
			}
		}
	}

	private int updateAnim(IRenderable rBack, IRenderable rFore, int time) {
		int backFrames = rBack != null ? rBack.getAnimTime(m_fileBackObjId) : 0;
		int foreFrames = rFore != null ? rFore.getAnimTime(m_fileForeObjId) : 0;
		// Both nonzero frame counts, and the case where both are zero, go through U.NSK; when only
		// one count is nonzero, that count is used.
		foreFrames = backFrames == 0 || foreFrames == 0 ? backFrames == 0 && foreFrames != 0 ? foreFrames : backFrames != 0 && foreFrames == 0 ? backFrames
				: U.NSK(backFrames, foreFrames) : U.NSK(backFrames, foreFrames);
		if (m_animation) {
			// An animation started with 0 takes the frame count as its duration.
			if (m_animTimeMax == 0) {
				m_animTimeMax = foreFrames;
			}
			// Elapsed time is capped at m_animTimeMax and scaled to the frame range 0..frames-1;
			// with frames 10, max 1000 and 500 ms elapsed this gives 4. m_animTimeMax of 0 here
			// gives frame 0.
			time = m_animTimeMax == 0 ? 0 : Math.min((int) (System.currentTimeMillis() - m_timeStart), m_animTimeMax) * (foreFrames > 0 ? foreFrames - 1 : foreFrames) / m_animTimeMax;
			// Reaching the last frame index marks the animation completed, and the frame stays
			// there because elapsed time is capped.
			if (time >= (foreFrames > 0 ? foreFrames - 1 : foreFrames)) {
				m_completed = true;
			}
		}
		return time;
	}

	public void reprocess() {
		cItem item = getItem();
		preprocess(item.getFileCache(), item.getStyle().getStyleSheet());
	}
	
	public void animStart(int animTimeMax) {
		m_animTimeMax = animTimeMax;
		m_animation = true;
		m_completed = false;
		m_timeStart = 0;
		// If neither renderable is available yet, m_timeStart stays 0, so render makes the
		// useRefered calls at its first draw.
		IRenderable rBack = Fn.getRenderable(m_fileCahce, m_fileBackIndex, null);
		IRenderable rFore = Fn.getRenderable(m_fileCahce, m_fileForeIndex, null);
		if (rBack != null) {
			rBack.useRefered(m_fileBackObjId);
		}
		if (rFore != null) {
			rFore.useRefered(m_fileForeObjId);
		}
		if (rBack != null || rFore != null) {
			m_timeStart = -1;
		}
	}
	
	public boolean isAnimCompleted() {
		// Also true when no animation was ever started.
		return !m_animation || m_completed;
	}

	public String getAnchor() {
		return U.toAnchor(getAnchorX(), getAnchorY());
	}

	public void setAnchor(String value) {
		setAnchorX(U.toAnchorX(value));
		setAnchorY(U.toAnchorY(value));
	}

	public String getOrigin() {
		return U.toAnchor(getOriginX(), getOriginY());
	}

	public void setOrigin(String value) {
		setOriginX(U.toAnchorX(value));
		setOriginY(U.toAnchorY(value));
	}

	public IScriptObj getThisElemObj() {
		// The same wrapper, created with the element, is returned every time.
		return m_vobjThis;
	}

}
