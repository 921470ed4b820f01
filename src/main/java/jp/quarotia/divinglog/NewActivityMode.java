/*
 * Two-constant enum, New and Update, with no other behavior.
 */
package jp.quarotia.divinglog;

/*
 * 新アクティビティモード
 */
enum NewActivityMode
{
    New,     // 新規
    Update   // 更新
}
