package jp.co.evvatec.hokutonobooth.db;

import android.database.Cursor;

import jp.co.evvatec.hokutonobooth.db.annotation.DTOAnnotation;
import jp.co.evvatec.hokutonobooth.db.annotation.DTOColumnAnnotation;

/**
 * アニメーションのデータ転送オブジェクト.
 */
@DTOAnnotation(tableName="animation")
public class AnimationDTO extends DTO {
	
	/** ID */
	public final static String ID = "id";
	
	/** パーツID */
	public final static String PARTS_ID = "parts_id";
	
	/** アニメーションID */
	public final static String ANIMATION_ID = "animation_id";
	
	/** 左セリフの画像名 */
	public final static String SERIFU_LEFT_IMG = "serifu_left_img";
	
	/** 右セリフの画像名 */
	public final static String SERIFU_RIGHT_IMG = "serifu_right_img";
	
	/** ID. */
	private String _id;
	
	/** パーツID. */
	private String _partsId;
	
	/** アニメーションID. */
	private String _animationId;
	
	/** 左セリフの画像名. */
	private String _serifuLeftImg;
	
	/** 右セリフの画像名. */
	private String _serifuRightImg;
	
	/**
	 * Default constructor.
	 */
	public AnimationDTO(){
		super();
	}
	
	/**
	 * 指定のString配列からのコンストラクター.
	 * @param datas String配列
	 */
	public AnimationDTO(String[] datas){
		// The array order is fixed: id, parts_id, animation_id, serifu_left_img, serifu_right_img.
		// It needs at least five elements or an ArrayIndexOutOfBoundsException is thrown, and any
		// extra elements are ignored. Values are stored as given, including null.
		int i = 0;
		//IDが0番目
		setId(datas[i++]);
		//パーツIDが1番目
		setPartsId(datas[i++]);
		//アニメーションIDが2番目
		setAnimationId(datas[i++]);
		//左セリフの画像名が3番目
		setSerifuLeftImg(datas[i++]);
		//右セリフの画像名が4番目
		setSerifuRightImg(datas[i++]);
	}
	
	/**
	 * Cursorの現在行からのコンストラクタ.
	 * @param cursor カーソル
	 */
	public AnimationDTO(Cursor cursor){
		// The fields are filled by the annotated setters below. Any column that is null in the row
		// leaves its field null.
		super(cursor);
	}
	
	/**
	 * IDをセットします.
	 * @param id ID
	 */
	@DTOColumnAnnotation(columnName = "id")
	public void setId(String id) {
		// The cursor constructor reads the column named in this annotation, so that name must stay
		// equal to the matching constant above.
		this._id = id;
	}
	
	/**
	 * IDを取得します.
	 * @return ID
	 */
	public String getId() {
		return this._id;
	}
	
	/**
	 * パーツIDをセットします.
	 * @param partsId パーツID
	 */
	@DTOColumnAnnotation(columnName = "parts_id")
	public void setPartsId(String partsId) {
		this._partsId = partsId;
	}
	
	/**
	 * パーツIDを取得します.
	 * @return パーツID
	 */
	public String getPartsId() {
		return this._partsId;
	}
	
	/**
	 * アニメーションIDをセットします.
	 * @param animationId アニメーションID
	 */
	@DTOColumnAnnotation(columnName = "animation_id")
	public void setAnimationId(String animationId) {
		this._animationId = animationId;
	}
	
	/**
	 * アニメーションIDを取得します.
	 * @return アニメーションID
	 */
	public String getAnimationId() {
		return this._animationId;
	}
	
	/**
	 * 左セリフの画像名をセットします.
	 * @param serifuLeftImg 左セリフの画像名
	 */
	@DTOColumnAnnotation(columnName = "serifu_left_img")
	public void setSerifuLeftImg(String serifuLeftImg) {
		this._serifuLeftImg = serifuLeftImg;
	}
	
	/**
	 * 左セリフの画像名を取得します.
	 * @return 左セリフの画像名
	 */
	public String getSerifuLeftImg() {
		return this._serifuLeftImg;
	}
	
	/**
	 * 右セリフの画像名をセットします.
	 * @param serifuRightImg 右セリフの画像名
	 */
	@DTOColumnAnnotation(columnName = "serifu_right_img")
	public void setSerifuRightImg(String serifuRightImg) {
		this._serifuRightImg = serifuRightImg;
	}
	
	/**
	 * 右セリフの画像名を取得します.
	 * @return 右セリフの画像名
	 */
	public String getSerifuRightImg() {
		return this._serifuRightImg;
	}
	
}
