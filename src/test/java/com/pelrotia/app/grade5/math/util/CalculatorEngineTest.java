package com.pelrotia.app.grade5.math.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * The calculator's rules: precedence, memory, functions and the operations with no result.
 */
public class CalculatorEngineTest {

	private final CalculatorEngine calc = new CalculatorEngine(",");

	/** Types a number key by key, as the digit and point buttons do. */
	private void type(String number) {
		for (char c : number.toCharArray()) {
			calc.appendInput(String.valueOf(c));
		}
	}

	private double run(String... keys) throws CalculatorEngine.CalculatorException {
		for (String key : keys) {
			if ("+-*/^".contains(key)) {
				calc.applyOperator(key);
			} else {
				type(key);
			}
		}
		return calc.evaluate();
	}

	private void assertFails(String function, String number) {
		calc.clear(true);
		type(number.replace("-", ""));
		if (number.startsWith("-")) {
			calc.toggleSign();
		}
		try {
			calc.applyFunction(function);
			fail(function + " " + number + " has no result");
		} catch (CalculatorEngine.CalculatorException expected) {
		}
	}

	@Test
	public void precedenceAndAssociativity() throws Exception {
		assertEquals(14, run("2", "+", "3", "*", "4"), 0);
		calc.clear(true);
		assertEquals(512, run("2", "^", "3", "^", "2"), 0);
		calc.clear(true);
		assertEquals(3, run("10", "-", "4", "-", "3"), 0);
		calc.clear(true);
		// The operator returns what it applies to: 2 * 3 is done when + comes, 3 waits for *.
		type("2");
		calc.applyOperator("*");
		type("3");
		assertEquals(6, calc.applyOperator("+"), 0);
		type("1");
		assertEquals(1, calc.applyOperator("*"), 0);
		// A second operator replaces the first; a trailing one is dropped.
		assertNull(calc.applyOperator("/"));
		assertEquals(7, calc.evaluate(), 0);
		// The result goes on as the next operand.
		calc.clear(false);
		assertEquals(14, run("*", "2"), 0);
	}

	@Test
	public void typingAndDisplay() throws Exception {
		type(".5");
		assertEquals("0,5", calc.getInputText());
		calc.toggleSign();
		assertEquals("-0,5", calc.getInputText());
		calc.removeLast();
		calc.removeLast();
		assertEquals("-0", calc.getInputText());
		type("7.");
		type(".");
		assertEquals("-7,", calc.getInputText());
		assertEquals("0,333333333333", calc.format(1.0 / 3));
		assertEquals("1,12589990684E+15", calc.format(Math.pow(2, 50)));
		// C clears the entry only: 2 + 3, C, 4 gives 6; AC drops everything.
		calc.clear(true);
		type("2");
		calc.applyOperator("+");
		type("3");
		calc.clearEntry();
		assertEquals(6, run("4"), 0);
	}

	@Test
	public void memory() throws Exception {
		assertNull(calc.getMemory());
		type("5");
		calc.memoryAdd();
		type("3");
		calc.memoryAdd();
		type("2");
		calc.memorySubtract();
		calc.applyOperator("+");
		type("1");
		// MR shows the memory and makes it the operand.
		assertEquals(6, calc.getMemory(), 0);
		assertEquals(8, calc.evaluate(), 0);
		calc.setMemory(null);
		assertNull(calc.getMemory());
	}

	@Test
	public void functions() throws Exception {
		// After + or -, a percent is taken of the left operand: 200 + 10 % = 220.
		assertEquals(220, applyAfter("200", "+", "10", "percent"), 0);
		assertEquals(20, applyAfter("200", "*", "10", "percent"), 0);
		calc.clear(true);
		type("5");
		assertEquals(120, calc.applyFunction("!"), 0);
		type("1000");
		assertEquals(3, calc.applyFunction("log"), 0);
		// exp then ln gives back the number; 1/x.
		type("2");
		calc.applyFunction("exp");
		assertEquals(2, calc.applyFunction("ln"), 1e-12);
		type("4");
		assertEquals(0.25, calc.applyFunction("inverse"), 0);
		type("30");
		assertEquals("0,5", calc.format(calc.applyFunction("sin")));
		type("45");
		assertEquals("1", calc.format(calc.applyFunction("tan")));
		calc.setInverse(true);
		type("1");
		assertEquals(90, calc.applyFunction("sin"), 1e-9);
		calc.setInverse(false);
		calc.setDegreeMode(false);
		calc.setPi();
		assertEquals(-1, calc.applyFunction("cos"), 0);
		// A function's result is the operand: 2 + sqrt 9 = 5.
		assertEquals(5, applyAfter("2", "+", "9", "sqrt"), 0);
	}

	/** Applies the function to the last number typed and evaluates the whole line. */
	private double applyAfter(String left, String operator, String right, String function) throws Exception {
		calc.clear(true);
		type(left);
		calc.applyOperator(operator);
		type(right);
		calc.applyFunction(function);
		return calc.evaluate();
	}

	@Test
	public void operationsWithNoResult() throws Exception {
		try {
			run("1", "/", "0");
			fail("1 / 0 has no result");
		} catch (CalculatorEngine.CalculatorException expected) {
		}
		assertFails("sqrt", "-4");
		assertFails("ln", "0");
		assertFails("!", "2.5");
		assertFails("tan", "90");
		calc.setInverse(true);
		assertFails("sin", "2");
	}
}
