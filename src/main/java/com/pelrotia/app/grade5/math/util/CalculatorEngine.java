package com.pelrotia.app.grade5.math.util;

import android.content.Context;

import com.pelrotia.app.grade5.math.R;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.List;

/**
 * The calculator behind CalculatorFragment. It holds the operand (the number being typed, or the
 * last result, function value or recalled memory), the pending operations, resolved with
 * precedence (^ first, right to left; then * and /; then + and -), and a memory. Operations that
 * have no real result (division by zero, square root of a negative number...) throw
 * CalculatorException.
 */
public class CalculatorEngine {

	/**
	 * An operation with no real, finite result.
	 */
	public static class CalculatorException extends Exception {

		public CalculatorException(String message) {
			super(message);
		}
	}

	/** Significant digits shown by format. */
	private static final MathContext DISPLAY_PRECISION = new MathContext(12);

	private final String separator;

	/** The number being typed, always with "." as its separator; empty when none is. */
	private final StringBuilder input = new StringBuilder();
	/** The operand's value. */
	private double value = 0;
	/** False right after an operator, until a number is typed or produced. */
	private boolean hasOperand = true;

	private final List<Double> operands = new ArrayList<Double>();
	private final List<String> operators = new ArrayList<String>();

	private Double memory = null;
	private boolean inverse = false;
	private boolean degreeMode = true;

	/**
	 * Numbers are shown with the app's decimal separator, the one the answer field takes.
	 */
	public CalculatorEngine(Context context) {
		this(context.getString(R.string.decimal_separator));
	}

	CalculatorEngine(String separator) {
		this.separator = separator;
	}

	// ------------------------------------------------------------------ typing

	/**
	 * Appends a digit, or "." for the decimal point, to the number being typed. A number starts
	 * afresh after an operator, a result or a function; a second point is ignored.
	 */
	public void appendInput(String text) {
		String typed = input.toString();
		if (text.equals(".")) {
			if (typed.contains(".")) {
				return;
			}
			if (typed.isEmpty()) {
				input.append('0');
			}
		} else if (typed.equals("0") || typed.equals("-0")) {
			input.setLength(input.length() - 1);
		}
		input.append(text);
		value = Double.parseDouble(input.toString());
		hasOperand = true;
	}

	public void toggleSign() {
		if (input.length() > 0) {
			if (input.charAt(0) == '-') {
				input.deleteCharAt(0);
			} else {
				input.insert(0, '-');
			}
		}
		value = -value;
	}

	/**
	 * Backspace on the number being typed; false when no number is being typed.
	 */
	public boolean removeLast() {
		if (input.length() == 0) {
			return false;
		}
		input.setLength(input.length() - 1);
		if (input.length() == 0 || input.toString().equals("-")) {
			clearEntry();
		} else {
			value = Double.parseDouble(input.toString());
		}
		return true;
	}

	/**
	 * C: the operand goes back to 0, the pending operations stay.
	 */
	public void clearEntry() {
		input.setLength(0);
		value = 0;
	}

	/**
	 * Drops the pending operations. With all (AC) the operand goes back to 0 too; without, the
	 * last result stays the operand, so a new operator goes on from it.
	 */
	public void clear(boolean all) {
		operands.clear();
		operators.clear();
		if (all) {
			setOperand(0);
		}
	}

	public void setPi() {
		setOperand(Math.PI);
	}

	private void setOperand(double number) {
		input.setLength(0);
		value = number;
		hasOperand = true;
	}

	// ------------------------------------------------------------------ operations

	private static int precedence(String operator) {
		if (operator.equals("^")) {
			return 3;
		}
		if (operator.equals("*") || operator.equals("/")) {
			return 2;
		}
		return 1;
	}

	private static double check(double result) throws CalculatorException {
		if (Double.isNaN(result) || Double.isInfinite(result)) {
			throw new CalculatorException("No finite result");
		}
		return result;
	}

	private static double compute(double left, String operator, double right) throws CalculatorException {
		if (operator.equals("+")) {
			return check(left + right);
		} else if (operator.equals("-")) {
			return check(left - right);
		} else if (operator.equals("*")) {
			return check(left * right);
		} else if (operator.equals("/")) {
			if (right == 0) {
				throw new CalculatorException("Division by zero");
			}
			return check(left / right);
		} else if (operator.equals("^")) {
			return check(Math.pow(left, right));
		}
		throw new CalculatorException("Unknown operator " + operator);
	}

	/**
	 * Computes the pending operations that bind at least as tightly as an operator of the given
	 * precedence; a right-associative operator leaves those of its own precedence pending.
	 */
	private void reduce(int precedence, boolean rightAssociative) throws CalculatorException {
		while (!operators.isEmpty()) {
			String top = operators.get(operators.size() - 1);
			int topPrecedence = precedence(top);
			if (topPrecedence < precedence || (topPrecedence == precedence && rightAssociative)) {
				break;
			}
			operators.remove(operators.size() - 1);
			double right = operands.remove(operands.size() - 1);
			double left = operands.remove(operands.size() - 1);
			operands.add(compute(left, top, right));
		}
	}

	/**
	 * Takes the operand and the operator (+ - * / ^), computing what precedence allows. Returns
	 * the value the operator applies to, or null when an operator directly follows another, which
	 * then replaces it.
	 */
	public Double applyOperator(String operator) throws CalculatorException {
		if (!hasOperand) {
			if (!operators.isEmpty()) {
				operators.set(operators.size() - 1, operator);
			}
			return null;
		}
		operands.add(value);
		reduce(precedence(operator), operator.equals("^"));
		operators.add(operator);
		input.setLength(0);
		value = 0;
		hasOperand = false;
		return operands.get(operands.size() - 1);
	}

	/**
	 * Computes every pending operation; an operator with no operand after it is dropped. The
	 * result becomes the operand.
	 */
	public Double evaluate() throws CalculatorException {
		if (hasOperand) {
			operands.add(value);
		} else {
			operators.remove(operators.size() - 1);
		}
		reduce(0, false);
		double result = operands.get(0);
		operands.clear();
		operators.clear();
		setOperand(result);
		return result;
	}

	/**
	 * Applies a function to the operand: percent, sqrt, ln, log, ! (factorial), exp, inverse
	 * (1/x), and sin, cos, tan, which give asin, acos, atan in inverse mode. Returns the result,
	 * which becomes the operand, or null right after an operator.
	 */
	public Double applyFunction(String function) throws CalculatorException {
		if (!hasOperand) {
			return null;
		}
		double x = value;
		double result;
		if (function.equals("percent")) {
			// After + or -, x percent of the left operand: 200 + 10 % is 200 + 20.
			String pending = operators.isEmpty() ? "" : operators.get(operators.size() - 1);
			result = (pending.equals("+") || pending.equals("-")) ? operands.get(operands.size() - 1) * x / 100 : x / 100;
		} else if (function.equals("sqrt")) {
			if (x < 0) {
				throw new CalculatorException("Square root of a negative number");
			}
			result = Math.sqrt(x);
		} else if (function.equals("ln") || function.equals("log")) {
			if (x <= 0) {
				throw new CalculatorException("Logarithm of a number not above 0");
			}
			result = function.equals("ln") ? Math.log(x) : Math.log10(x);
		} else if (function.equals("!")) {
			if (x < 0 || x != Math.floor(x) || x > 170) {
				throw new CalculatorException("Factorial of " + x);
			}
			result = 1;
			for (int i = 2; i <= x; i++) {
				result *= i;
			}
		} else if (function.equals("exp")) {
			result = Math.exp(x);
		} else if (function.equals("inverse")) {
			if (x == 0) {
				throw new CalculatorException("Division by zero");
			}
			result = 1 / x;
		} else if (function.equals("sin") || function.equals("cos") || function.equals("tan")) {
			result = trigonometry(function, x);
		} else {
			throw new CalculatorException("Unknown function " + function);
		}
		setOperand(check(result));
		return value;
	}

	private double trigonometry(String function, double x) {
		if (inverse) {
			double angle = function.equals("sin") ? Math.asin(x) : function.equals("cos") ? Math.acos(x) : Math.atan(x);
			return degreeMode ? Math.toDegrees(angle) : angle;
		}
		double radians = degreeMode ? Math.toRadians(x) : x;
		// Rounding leaves sin(180°) at about 1e-16 instead of 0; such residues become 0.
		double residue = 1e-14 * Math.max(1, Math.abs(radians));
		double sin = Math.abs(Math.sin(radians)) < residue ? 0 : Math.sin(radians);
		double cos = Math.abs(Math.cos(radians)) < residue ? 0 : Math.cos(radians);
		if (function.equals("sin")) {
			return sin;
		}
		if (function.equals("cos")) {
			return cos;
		}
		// A right angle's cosine is 0 here, so its tangent is infinite and has no result.
		return sin / cos;
	}

	public void setInverse(boolean inverse) {
		this.inverse = inverse;
	}

	public void setDegreeMode(boolean degreeMode) {
		this.degreeMode = degreeMode;
	}

	// ------------------------------------------------------------------ memory

	/**
	 * MR: returns the memory, null when empty, and makes it the operand.
	 */
	public Double getMemory() {
		if (memory != null) {
			setOperand(memory);
		}
		return memory;
	}

	/**
	 * MC with null.
	 */
	public void setMemory(Double memory) {
		this.memory = memory;
	}

	/**
	 * M+: adds the operand to the memory; the next digit starts a new number.
	 */
	public void memoryAdd() {
		memory = (memory == null ? 0 : memory) + value;
		input.setLength(0);
	}

	/**
	 * M-: subtracts the operand from the memory; the next digit starts a new number.
	 */
	public void memorySubtract() {
		memory = (memory == null ? 0 : memory) - value;
		input.setLength(0);
	}

	// ------------------------------------------------------------------ display

	/**
	 * The number with up to 12 significant digits, in scientific notation from 1E+12 and below
	 * 1E-9: 1/3 gives "0.333333333333", 2^50 gives "1.12589990684E+15".
	 */
	public String format(double number) {
		if (number == 0) {
			return "0";
		}
		BigDecimal rounded = new BigDecimal(number).round(DISPLAY_PRECISION).stripTrailingZeros();
		double magnitude = Math.abs(number);
		String text = (magnitude >= 1e12 || magnitude < 1e-9) ? rounded.toString() : rounded.toPlainString();
		return text.replace(".", separator);
	}

	/**
	 * The number being typed, as typed; "0" when none is.
	 */
	public String getInputText() {
		return input.length() == 0 ? "0" : input.toString().replace(".", separator);
	}

	/**
	 * The operand's value, formatted.
	 */
	public String getValueText() {
		return format(value);
	}
}
