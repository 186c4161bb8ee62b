/*
 * Speech buttons of the exercise page and of the hint/solution modal page. The app shows or
 * removes them (displayButton/remove, displayButtonForHint) and turns them off when speech ends
 * (allOff); a button asks the app to read its section, or to stop, through itooch:// links.
 */
var TextToSpeech = {

	displayButton: function () {
		document.body.classList.add('tts-on');
	},

	remove: function () {
		TextToSpeech.allOff();
		document.body.classList.remove('tts-on');
	},

	/* The modal page has one text to read: the app reads it for any section name. */
	displayButtonForHint: function () {
		if (!document.querySelector('.tts')) {
			var b = document.createElement('button');
			b.className = 'tts';
			b.textContent = (typeof word == 'function') ? word('listen') : 'Listen';
			b.setAttribute('data-section', 'hint');
			b.onclick = function () {
				TextToSpeech.toggle(b);
			};
			document.body.insertBefore(b, document.body.firstChild);
		}
		TextToSpeech.displayButton();
	},

	allOff: function () {
		var buttons = document.querySelectorAll('.tts.speaking');
		for (var i = 0; i < buttons.length; i++) {
			buttons[i].classList.remove('speaking');
		}
	},

	/* The buttons flow with their text, so a new orientation needs no other layout. */
	updateLayout: function () {
	},

	toggle: function (button) {
		var speaking = button.classList.contains('speaking');
		TextToSpeech.allOff();
		if (speaking) {
			window.location.href = 'itooch://text-to-speech/stop';
		} else {
			button.classList.add('speaking');
			window.location.href = 'itooch://text-to-speech/' + button.getAttribute('data-section');
		}
	}
};
