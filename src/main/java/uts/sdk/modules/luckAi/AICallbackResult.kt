/*
 * Holds one streamed event for callers: its kind, text, word, numeric id and reasoning flag, all
 * copied from the constructor.
 */
package uts.sdk.modules.luckAi

import kotlin.properties.Delegates

class AICallbackResult(
	event: String,
	data: String,
	word: String,
	id: Number,
	is_reason: Boolean) {
	lateinit var event: String;
	lateinit var data: String;
	lateinit var word: String;
	lateinit var id: Number;
	var is_reason: Boolean by Delegates.notNull();
	init {
		this.event = event;
		this.data = data;
		this.word = word;
		this.id = id;
		this.is_reason = is_reason;
	}
}
