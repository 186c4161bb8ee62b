/*
 * Exercise page script. The app calls these functions through loadUrl("javascript:...")
 * (util/quiz/ExerciseWebViewClient, AudioPlayer); the page talks back by navigating to
 * itooch:// links, which the app intercepts. Also loaded by the hint/solution modal page, so
 * nothing here touches the page before a function is called.
 */

var WORDS = {
	en: {hint: 'Hint', solution: 'Solution', ok: 'OK', listen: 'Listen', play: 'Play', pause: 'Pause', restart: 'Restart'},
	fr: {hint: 'Indice', solution: 'Solution', ok: 'OK', listen: '\u00c9couter', play: 'Lecture', pause: 'Pause', restart: 'D\u00e9but'}
};
var language = (navigator.language || 'en').substring(0, 2);
var hardKeyboard = false;
// Whether the page asked the app for its keyboard; a tap elsewhere closes it again.
var keyboardShown = false;
// The question on screen: {data, block, field, answered}.
var current = null;

/* Links go out one at a time: a second navigation in the same turn could drop the first. */
var outbox = [];

function go(url) {
	outbox.push(url);
	if (outbox.length == 1) {
		setTimeout(send, 0);
	}
}

function send() {
	window.location.href = outbox[0];
	setTimeout(function () {
		outbox.shift();
		if (outbox.length > 0) {
			send();
		}
	}, 30);
}

document.addEventListener('click', function (event) {
	if (keyboardShown && !(current && event.target == current.field)) {
		keyboardShown = false;
		go('itooch://keyboard/hide');
	}
});

function word(key, lang) {
	return (WORDS[lang || language] || WORDS.en)[key];
}

function byId(id) {
	return document.getElementById(id);
}

function el(tag, className, parent) {
	var e = document.createElement(tag);
	if (className) {
		e.className = className;
	}
	if (parent) {
		parent.appendChild(e);
	}
	return e;
}

/* Speaker button of one section, shown while speech is on (see text-to-speech.js). */
function ttsButton(section, parent) {
	var b = el('button', 'tts', parent);
	b.textContent = word('listen');
	b.setAttribute('data-section', section);
	b.onclick = function () {
		TextToSpeech.toggle(b);
	};
	return b;
}

function showImage(parent, path) {
	parent.innerHTML = '';
	if (path) {
		var img = el('img', 'picture', parent);
		img.src = path;
		img.onclick = function () {
			go('itooch://image/zoom/' + encodeURIComponent(path));
		};
	}
}

/* Media paths end in "media/<name>"; the app plays a clip named by the id "/<name>". */
function showMedia(parent, path) {
	parent.innerHTML = '';
	if (!path) {
		return;
	}
	var name = encodeURIComponent(path.substring(path.lastIndexOf('media/') + 6));
	var box = el('div', 'media', parent);
	box.setAttribute('data-id', '/' + decodeURIComponent(name));
	var play = el('button', 'play', box);
	play.textContent = word('play');
	play.onclick = function () {
		if (box.className.indexOf('playing') >= 0) {
			box.className = 'media';
			play.textContent = word('play');
			go('itooch://audio/pause/' + name);
		} else {
			box.className = 'media playing';
			play.textContent = word('pause');
			go('itooch://audio/play/' + name);
		}
	};
	var restart = el('button', 'restart', box);
	restart.textContent = word('restart');
	restart.onclick = function () {
		go('itooch://audio/seek/0|/' + name);
	};
}

/* Called by AudioPlayer when a clip has played to its end. */
function audioEnded(id) {
	var boxes = document.querySelectorAll('.media');
	for (var i = 0; i < boxes.length; i++) {
		if (boxes[i].getAttribute('data-id') == id) {
			boxes[i].className = 'media';
			boxes[i].firstChild.textContent = word('play');
		}
	}
}

function loadExercice(data) {
	TextToSpeech.allOff();
	if (data.language) {
		language = data.language;
	}
	var questions = byId('questions');
	// A sequential exercise keeps its earlier questions on screen, answered or not.
	disableAnswer();
	if (data.clearContext) {
		questions.innerHTML = '';
		var label = byId('exerciceLabel');
		label.innerHTML = data.exerciceLabel || '';
		label.insertBefore(ttsButton('exercice', null), label.firstChild);
		showImage(byId('exerciceImage'), data.exerciceImage);
		showMedia(byId('exerciceMedia'), data.exerciceMedia);
		window.scrollTo(0, 0);
	}
	var block = el('div', 'question', questions);
	var questionLabel = el('div', 'label', block);
	ttsButton('question', questionLabel);
	el('span', null, questionLabel).innerHTML = data.questionLabel || '';
	showImage(el('div', null, block), data.questionImage);
	showMedia(el('div', null, block), data.questionMedia);
	var q = current = {data: data, block: block, field: null, answered: false};

	if (data.choices) {
		showChoices(q);
	} else if (data.selections != null) {
		showSelections(q);
	} else if (data.input) {
		showFreeAnswer(q);
	}
	var hint = byId('hintButton');
	hint.textContent = word('hint');
	hint.className = data.hasHint ? '' : 'hidden';
	byId('solutionButton').className = 'hidden';
	waitExerciceFinishLoading(false);
	go('itooch://loadExercice/finished');
}

/* Multiple choice: the page grades the pick against rightChoice (0-based). */
function showChoices(q) {
	var list = el('div', 'choices', q.block);
	for (var i = 0; i < q.data.choices.length; i++) {
		var choice = el('div', 'choice', list);
		ttsButton('choice' + (i + 1), choice);
		var b = el('button', 'pick', choice);
		b.textContent = String.fromCharCode(65 + i) + '. ' + q.data.choices[i];
		b.onclick = pickChoice(q, i);
	}
}

function pickChoice(q, index) {
	return function () {
		if (q.answered) {
			return;
		}
		q.answered = true;
		var choices = q.block.querySelectorAll('.choice');
		var good = index == q.data.rightChoice;
		choices[q.data.rightChoice].className += ' right';
		if (!good) {
			choices[index].className += ' wrong';
		}
		go('itooch://question/answer/' + good);
	};
}

/* Text selection: the words to pick carry the class "right"; the page grades the set picked. */
function showSelections(q) {
	var text = el('div', 'selections', q.block);
	ttsButton('selection', text);
	el('span', null, text).innerHTML = q.data.selections;
	var spans = text.querySelectorAll('.selectable');
	for (var i = 0; i < spans.length; i++) {
		spans[i].onclick = function () {
			if (!q.answered) {
				this.classList.toggle('selected');
			}
		};
	}
	var ok = el('button', 'ok', q.block);
	ok.textContent = word('ok');
	ok.onclick = function () {
		if (q.answered) {
			return;
		}
		q.answered = true;
		var good = true;
		for (var i = 0; i < spans.length; i++) {
			if (spans[i].classList.contains('selected') != spans[i].classList.contains('right')) {
				good = false;
			}
		}
		text.className += ' reveal';
		go('itooch://question/answer/' + good);
	};
}

/* Free answer: typed on the app's keyboard (numeric: its DecimalKeyboard), which sends the
 * text back through setFreeAnswerFieldValue. With a hardware keyboard the field takes keys. */
function showFreeAnswer(q) {
	var row = el('div', 'answer', q.block);
	var field = el('input', 'field', row);
	field.type = 'text';
	field.setAttribute('autocomplete', 'off');
	field.readOnly = !hardKeyboard;
	field.onclick = function () {
		if (!q.answered && !hardKeyboard) {
			keyboardShown = true;
			go(q.data.input == 'number' ? 'itooch://keyboard/numeric/show' : 'itooch://keyboard/show');
		}
	};
	var ok = el('button', 'ok', row);
	ok.textContent = word('ok');
	ok.onclick = submitFreeAnswer;
	el('div', 'correction', q.block);
	q.field = field;
}

function submitFreeAnswer() {
	if (current && current.field && !current.answered) {
		current.answered = true;
		go('itooch://question/answer/' + encodeURIComponent(current.field.value) + '/');
	}
}

function setFreeAnswerFieldValue(value) {
	if (current && current.field && !current.answered) {
		current.field.value = value;
	}
}

function getAnswerFieldValue() {
	if (current && current.field) {
		go('itooch://answer-field/' + encodeURIComponent(current.field.value) + '/');
	}
}

/* good: the app graded the free answer; html: the right answer, shown when it was wrong. */
function markFreeAnswer(good, html) {
	if (current && current.field) {
		current.field.className = 'field ' + (good ? 'good' : 'bad');
		current.block.querySelector('.correction').innerHTML = html;
	}
}

function disableAnswer() {
	if (!current) {
		return;
	}
	current.answered = true;
	current.block.className += ' done';
	var controls = current.block.querySelectorAll('input, button.ok, button.pick');
	for (var i = 0; i < controls.length; i++) {
		controls[i].disabled = true;
	}
}

function showSolutionButton(lang) {
	var b = byId('solutionButton');
	b.textContent = word('solution', lang);
	b.className = '';
}

/* The test timer ran out: an unanswered question counts as wrong. */
function timeout() {
	if (current && !current.answered) {
		current.answered = true;
		go('itooch://question/answer/false');
	}
}

/* Joker on a multiple choice: removes half of the wrong choices (rounded up). */
function jokerMultipleChoice() {
	if (!current || current.answered || !current.data.choices) {
		return;
	}
	var choices = current.block.querySelectorAll('.choice');
	var toRemove = Math.ceil((choices.length - 1) / 2);
	for (var i = choices.length - 1; i >= 0 && toRemove > 0; i--) {
		if (i != current.data.rightChoice && choices[i].style.display != 'none') {
			choices[i].style.display = 'none';
			toRemove--;
		}
	}
}

/* Joker on a text selection: selects one right word not yet selected. */
function jokerTextSelection() {
	if (!current || current.answered) {
		return;
	}
	var spans = current.block.querySelectorAll('.selectable.right');
	for (var i = 0; i < spans.length; i++) {
		if (!spans[i].classList.contains('selected')) {
			spans[i].classList.add('selected');
			return;
		}
	}
}

function waitExerciceFinishLoading(loading) {
	document.body.classList.toggle('loading', loading);
}

/* dir 'up': the app's keyboard (keyboardHeight device pixels) covers the bottom of the view
 * (viewHeight device pixels), so the field is scrolled above it; 'down': it is gone again. */
function scrollToFreeAnswerField(dir, keyboardHeight, viewHeight) {
	var ratio = window.devicePixelRatio || 1;
	if (dir == 'up') {
		document.body.style.paddingBottom = (keyboardHeight / ratio) + 'px';
		if (current && current.field) {
			var limit = (viewHeight - keyboardHeight) / ratio;
			var bottom = current.field.getBoundingClientRect().bottom;
			if (viewHeight > 0 && bottom > limit) {
				window.scrollBy(0, bottom - limit + 10);
			}
		}
	} else {
		document.body.style.paddingBottom = '';
	}
}

function setHardkeyboard(present) {
	hardKeyboard = present;
	if (current && current.field) {
		current.field.readOnly = !present;
	}
}

function setLandscape(landscape) {
	document.body.classList.toggle('landscape', landscape);
}
