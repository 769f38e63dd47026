package jp.co.evvatec.hokutonobooth.select_synth.list;

/**
 * セーブ一覧パネルの１アイテム
 *
 */
public class SaveListItem {

	/**
	 * セーブID
	 */
	private String _saveId;

	/**
	 * セーブIDセット
	 * @param value セーブID
	 */
	public void setSaveId(String value) {
		// Also the SaveListAdapter map key, so set it before adding.
		this._saveId = value;
	}

	/**
	 * セーブID取得
	 * @return セーブID
	 */
	public String getSaveId() {
		return this._saveId;
	}
}
